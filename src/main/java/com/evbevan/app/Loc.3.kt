package com.evbevan.app

// Idiomas de la interfaz: español, inglés, francés y chino (mandarín).
// Cada texto de Loc se devuelve en el idioma elegido.
enum class Idioma(val codigo: String, val titulo: String) {
    /**
     * codigo holds the two-letter language code and titulo is the name shown in that language
     * itself, so the picker reads the same whatever the current language.
     */
    ES("es", "Español"),
    EN("en", "English"),
    FR("fr", "Français"),
    ZH("zh", "中文")
}

/**
 * The language is fixed at construction and every property is a getter, so texts are picked on
 * each read; switching language means building a new Loc.
 */
class Loc(private val idioma: Idioma) {

    /**
     * Every user-visible text goes through this switch, so each entry must pass all four
     * translations in the fixed order es, en, fr, zh; a swapped argument shows the wrong language
     * with no compile error.
     */
    private fun t(es: String, en: String, fr: String, zh: String): String = when (idioma) {
        Idioma.ES -> es
        Idioma.EN -> en
        Idioma.FR -> fr
        Idioma.ZH -> zh
    }

    // --- Tiempos estimados de los 4 ritmos ---
    val feeEtaSlowest get() = t("~1 día", "~1 day", "~1 jour", "约 1 天")
    val feeEtaSlow get() = t("~6 horas", "~6 hours", "~6 heures", "约 6 小时")
    val feeEtaNormal get() = t("~1 hora", "~1 hour", "~1 heure", "约 1 小时")
    /**
     * The fast tier reads the same in three languages because "min" is shared; only the Chinese
     * text differs.
     */
    val feeEtaFast get() = t("~10 min", "~10 min", "~10 min", "约 10 分钟")
    val feeEstimating get() = t("calculando…", "estimating…", "calcul…", "计算中…")
    /**
     * This note belongs to the EVM fee picker and explains why no level below the usual one is
     * offered on those chains.
     */
    val feeEvmNote get() = t(
        "En Ethereum y cadenas compatibles el nivel más barato es el de siempre: por debajo, la transacción puede quedarse atascada y bloquear tus siguientes envíos en esa red.",
        "On Ethereum and compatible chains the cheapest level is the usual one: below that, the transaction can get stuck and block your next sends on that network.",
        "Sur Ethereum et les chaînes compatibles, le niveau le moins cher est celui d'habitude : en dessous, la transaction peut rester bloquée et bloquer vos envois suivants sur ce réseau.",
        "在以太坊及兼容链上，最便宜的档位就是一直以来的档位：再低，交易可能卡住并阻塞你在该网络上的后续发送。"
    )

    val solSendTo get() = t("Dirección de destino (Solana)", "Recipient address (Solana)", "Adresse du destinataire (Solana)", "接收地址 (Solana)")
    val solBadAddr get() = t("La dirección de Solana no es válida.", "The Solana address is not valid.", "L'adresse Solana n'est pas valide.", "Solana 地址无效。")
    /**
     * The derivation path, curve and RPC route are described here as user-facing text; if the
     * wallet code changes any of them, this note must change in all four languages.
     */
    val solNote get() = t(
        "Cartera Solana derivada de las MISMAS 12 palabras (camino m/44'/501'/0'/0', el de Phantom). Curva ed25519, dirección propia (distinta de la de Ethereum). Recibir y enviar. El saldo lo consulta un RPC público con failover (por el nodo de Norvel → Ankr, que oculta tu IP).",
        "Solana wallet derived from the SAME 12 words (path m/44'/501'/0'/0', Phantom's). ed25519 curve, its own address (different from the Ethereum one). Receive and send. Balance is fetched from a public RPC with failover (via Norvel's node → Ankr, which hides your IP).",
        "Portefeuille Solana dérivé des MÊMES 12 mots (chemin m/44'/501'/0'/0', celui de Phantom). Courbe ed25519, adresse propre (différente de celle d'Ethereum). Réception et envoi. Le solde vient d'un RPC public avec bascule (via le nœud de Norvel → Ankr, qui masque votre IP).",
        "Solana 钱包由相同的 12 个助记词派生（路径 m/44'/501'/0'/0'，即 Phantom 使用的）。ed25519 曲线，拥有独立地址（不同于以太坊地址）。可接收和发送。余额通过带故障转移的公共 RPC 获取（经由 Norvel 节点 → Ankr，隐藏你的 IP）。"
    )

    fun ethSentTx(hash: String): String {
        // Shortens long hashes to the first 10 chars, an ellipsis and the last 6, so a 66-char 0x
        // hash shows as 17 chars; the cut applies only above 14 chars, because a shorter string
        // would gain nothing from the ellipsis.
        val corta = if (hash.length > 14) hash.substring(0, 10) + "…" + hash.takeLast(6) else hash
        return t(
            "Enviado ✓  ($corta)",
            "Sent ✓  ($corta)",
            "Envoyé ✓  ($corta)",
            "已发送 ✓  ($corta)"
        )
    }

    // --- Cartera Bitcoin ---
    val walletNoTx get() = t("Sin movimientos todavía", "No transactions yet", "Aucune transaction", "暂无交易")
    val walletReceived get() = t("Recibido", "Received", "Reçu", "已收到")
    val walletSent get() = t("Enviado", "Sent", "Envoyé", "已发送")
    val walletPending get() = t("Pendiente de confirmar", "Pending confirmation", "En attente de confirmation", "待确认")
    /**
     * The Spanish badge spells out the testnet meaning, while English and French use the bare
     * term.
     */
    val walletTestnetBadge get() = t("PRUEBAS (testnet)", "TESTNET", "TESTNET", "测试网")
    val walletTestnetNote get() = t(
        "La cartera está en modo de PRUEBAS (testnet): las monedas no valen dinero real. Sirve para probar sin riesgo. Podrás pasar a Bitcoin real cuando esté todo comprobado.",
        "The wallet is in TESTNET mode: the coins have no real value. Use it to test risk-free. You'll be able to switch to real Bitcoin once everything is verified.",
        "Le portefeuille est en mode TESTNET : les pièces n'ont aucune valeur réelle. Pour tester sans risque. Vous pourrez passer au vrai Bitcoin une fois tout vérifié.",
        "钱包处于测试网模式：币没有真实价值，可无风险测试。一切验证无误后即可切换到真实比特币。"
    )
    val walletSeedTitle get() = t("Tus 12 palabras de recuperación", "Your 12 recovery words", "Vos 12 mots de récupération", "你的 12 个助记词")
    val walletSeedWarn get() = t(
        "Apúntalas A MANO EN PAPEL y guárdalas a salvo. Son la única forma de recuperar tus fondos si pierdes el móvil y la copia. Quien las tenga, tiene tu dinero: no se las enseñes ni se las mandes a nadie.",
        "Write them DOWN ON PAPER, by hand, and keep them safe. They are the only way to recover your funds if you lose the phone and the backup. Whoever has them, has your money: never show them or send them to anyone.",
        "Notez-les À LA MAIN SUR PAPIER et gardez-les en lieu sûr. C'est le seul moyen de récupérer vos fonds si vous perdez le téléphone et la sauvegarde. Quiconque les possède possède votre argent : ne les montrez et ne les envoyez à personne.",
        "请用手抄在纸上并妥善保管。这是丢失手机和备份后恢复资金的唯一方式。谁拥有它们，就拥有你的钱：不要给任何人看，也不要发给任何人。"
    )
    /**
     * The warning starts with emoji, so it depends on the display font having them; the four
     * versions share the same emoji prefix.
     */
    val walletSeedNoDigital get() = t(
        "🚫📷 NO las escribas en el móvil ni les hagas una foto. Nada de notas, capturas, mensajes, correo, gestor de contraseñas ni nube: cualquier app o copia automática puede llevárselas, y con ellas se va tu dinero. Tampoco las fotografíes con otra cámara. Solo papel.",
        "🚫📷 Do NOT type them into your phone or take a photo of them. No notes, screenshots, messages, email, password manager or cloud: any app or automatic backup can walk off with them, and your money goes with them. Don't photograph the screen with another camera either. Paper only.",
        "🚫📷 NE les saisissez PAS dans votre téléphone et ne les prenez pas en photo. Ni notes, ni captures, ni messages, ni e-mail, ni gestionnaire de mots de passe, ni cloud : n'importe quelle app ou sauvegarde automatique peut les emporter, et votre argent avec. Ne photographiez pas non plus l'écran avec un autre appareil. Papier uniquement.",
        "🚫📷 切勿把助记词输入手机，也不要拍照。不要写进备忘录、截图、聊天、邮件、密码管理器或云端：任何应用或自动备份都可能把它们带走，你的钱也随之而去。也不要用另一台设备拍摄屏幕。只能写在纸上。"
    )
    val walletSeedShow get() = t("Ver mis 12 palabras", "Show my 12 words", "Voir mes 12 mots", "查看助记词")
    val walletSeedDone get() = t("Las he apuntado", "I've written them down", "Je les ai notées", "我已抄好")
    val walletDisclaimer get() = t(
        "Al recibir o enviar, la app consulta servidores públicos que pueden ver tus direcciones.",
        "To send or receive, the app queries public servers that can see your addresses.",
        "Pour envoyer ou recevoir, l'app interroge des serveurs publics qui peuvent voir vos adresses.",
        "收发时，应用会查询能看到你地址的公共服务器。"
    )
    val walletMainnetNote get() = t(
        "Bitcoin real: los envíos son IRREVERSIBLES. Comprueba siempre la dirección de destino.",
        "Real Bitcoin: sends are IRREVERSIBLE. Always double-check the destination address.",
        "Bitcoin réel : les envois sont IRRÉVERSIBLES. Vérifiez toujours l'adresse du destinataire.",
        "真实比特币：转账不可逆。请务必核对收款地址。"
    )
    val walletNetwork get() = t("Red", "Network", "Réseau", "网络")
    val walletUseTestnet get() = t("Usar red de pruebas (testnet)", "Use test network (testnet)", "Utiliser le réseau de test (testnet)", "使用测试网络（testnet）")
    val walletSend get() = t("Enviar", "Send", "Envoyer", "发送")
    val walletSendTitle get() = t("Enviar bitcoins", "Send bitcoin", "Envoyer des bitcoins", "发送比特币")
    val walletTo get() = t("Dirección de destino", "Destination address", "Adresse de destination", "目标地址")
    val walletAmountSats get() = t("Importe (sats)", "Amount (sats)", "Montant (sats)", "金额（聪）")
    val walletFee get() = t("Comisión", "Fee", "Frais", "手续费")
    val walletTotal get() = t("Total", "Total", "Total", "合计")
    val walletReview get() = t("Revisar", "Review", "Vérifier", "查看")
    val walletConfirmSend get() = t("Confirmar y enviar", "Confirm and send", "Confirmer et envoyer", "确认并发送")
    val walletSendingNow get() = t("Enviando…", "Sending…", "Envoi…", "发送中…")
    /**
     * This is the plain sent message with no hash; ethSentTx gives the version that includes the
     * shortened hash.
     */
    val walletSentOk get() = t("Enviado ✓", "Sent ✓", "Envoyé ✓", "已发送 ✓")
    val walletInvalidAddress get() = t("Dirección no válida para esta red", "Invalid address for this network", "Adresse invalide pour ce réseau", "该网络地址无效")
    val walletInvalidAmount get() = t("Importe no válido", "Invalid amount", "Montant invalide", "金额无效")
    val walletSendWarn get() = t(
        "Revisa la dirección con calma: un envío de Bitcoin NO se puede deshacer ni recuperar.",
        "Check the address carefully: a Bitcoin send CANNOT be undone or recovered.",
        "Vérifiez bien l'adresse : un envoi de Bitcoin NE PEUT PAS être annulé ni récupéré.",
        "请仔细核对地址：比特币转账无法撤销或找回。"
    )
    val walletAmountBtc get() = t("Importe (BTC)", "Amount (BTC)", "Montant (BTC)", "金额（BTC）")
    val walletAmount get() = t("Importe", "Amount", "Montant", "金额")
    val walletMax get() = t("Máx", "Max", "Max", "最大")
    val walletRestoreButton get() = t("Restaurar cartera cripto (12 palabras)", "Restore crypto wallet (12 words)", "Restaurer le portefeuille crypto (12 mots)", "恢复加密钱包（12 个助记词）")
    val walletRestoreTitle get() = t("Restaurar cartera cripto", "Restore crypto wallet", "Restaurer le portefeuille crypto", "恢复加密钱包")
    val walletRestoreHint get() = t("Escribe tus 12 palabras separadas por espacios", "Enter your 12 words separated by spaces", "Saisissez vos 12 mots séparés par des espaces", "输入你的 12 个助记词，用空格分隔")
    val walletRestoreInvalid get() = t("Esas palabras no son una semilla válida", "Those words are not a valid seed", "Ces mots ne forment pas une graine valide", "这些词不是有效的助记词")
    /**
     * The count n is interpolated as given, so the message quotes back exactly what was typed,
     * including zero or more than 24; the valid counts in the text are 12, 15, 18, 21 and 24.
     */
    fun walletSeedBadCount(n: Int) = t("Una semilla tiene 12 palabras (o 15/18/21/24); has escrito $n", "A seed has 12 words (or 15/18/21/24); you typed $n", "Une graine compte 12 mots (ou 15/18/21/24) ; vous en avez saisi $n", "助记词应为 12 个词（或 15/18/21/24 个）；你输入了 $n 个")
    /**
     * The word is quoted as the user typed it; each language wraps it in its own quote marks, and
     * the French version keeps the non-breaking style spacing inside the guillemets.
     */
    fun walletSeedUnknownWord(w: String) = t("«$w» no está en la lista BIP39 (son palabras en inglés): revisa esa palabra y desconfía del autocorrector", "\"$w\" is not in the BIP39 list (English words): check that word and beware of autocorrect", "« $w » n'est pas dans la liste BIP39 (mots en anglais) : vérifiez ce mot et méfiez-vous de la correction automatique", "“$w”不在 BIP39 词表中（英文单词）：请检查该词，并留意输入法自动更正")
    /**
     * This message is for words that are all on the list but fail the checksum, as distinct from
     * the unknown-word and bad-count messages above.
     */
    val walletSeedBadChecksum get() = t(
        "Las palabras existen pero la combinación no cuadra (suma de control): revisa el orden o alguna palabra parecida",
        "The words exist but the combination doesn't add up (checksum): check the order or a similar-looking word",
        "Les mots existent mais la combinaison ne colle pas (somme de contrôle) : vérifiez l'ordre ou un mot ressemblant",
        "单词都在词表中，但组合无效（校验和）：请检查顺序或相近的单词")
    /**
     * n is shown as given, with no plural handling; the wording fits any count the seed form
     * shows.
     */
    fun walletSeedWordCount(n: Int) = t("$n palabras", "$n words", "$n mots", "$n 个词")
    /** Pista tipo autocorrector: propone la palabra [s]. */
    fun walletSeedSuggest(s: String) = t("¿Querías decir $s?", "Did you mean $s?", "Vouliez-vous dire $s ?", "你是想输入 $s 吗？")

    // --- Agenda de direcciones (Bitcoin) ---
    val btcBookTitle get() = t("Agenda de direcciones", "Address book", "Carnet d'adresses", "地址簿")
    val btcBookAdd get() = t("Añadir cuenta", "Add account", "Ajouter un compte", "添加账户")
    val btcBookAlias get() = t("Alias", "Alias", "Alias", "别名")
    val btcBookEmpty get() = t(
        "Sin cuentas guardadas. Añade direcciones con un alias para enviarles con un toque.",
        "No saved accounts. Add addresses with an alias to send with one tap.",
        "Aucun compte enregistré. Ajoutez des adresses avec un alias pour envoyer en un geste.",
        "尚无已保存的账户。为地址添加别名，一键即可发送。"
    )
}
