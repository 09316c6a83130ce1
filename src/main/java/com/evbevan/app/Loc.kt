/*
 * Holds every user-visible text of the app in Spanish, English, French and Chinese, in one shared
 * singleton. Loc.init turns the device locale into a Lang and stores it in the volatile lang
 * field. Each entry then calls the private t helper, which returns whichever of its four arguments
 * matches lang at the moment of the call. Entries are properties with custom getters, or
 * functions, so the text is chosen again on every read and a change to lang affects later reads
 * with nothing to rebuild. Functions insert caller-supplied values such as names, counts, amounts
 * and hashes into the chosen template; a few also choose singular or plural forms, or shorten
 * their input first.
 */
package com.evbevan.app

import java.util.Locale

/**
 * A Kotlin object has a single instance, created on first access. lang is its only mutable state,
 * so every caller on every thread reads the same current language.
 */
object Loc {
    /**
     * Only t depends on these constants, but it depends on all of them: its when has no else
     * branch. A new constant therefore needs a new branch and a new positional argument in every t
     * call, or the code no longer compiles.
     */
    enum class Lang { ES, EN, FR, ZH }

    /**
     * Volatile, so a value written by init, or by any other assignment, on one thread is visible
     * to getters running on other threads without locking. It does not make a read followed by a
     * write atomic.
     */
    @Volatile
    var lang: Lang = Lang.EN

    /**
     * Maps the default locale's language code to a Lang, and any other code, such as de or pt,
     * falls back to EN. Nothing in this object calls init, so every entry returns English until
     * some caller runs it. Calling it again reads the locale again, which is the only way a later
     * device locale change reaches lang.
     */
    fun init() {
        // Kotlin's lowercase() with no argument uses the invariant root locale, so the code folds
        // the same way on every device. Region and script are ignored: zh-CN, zh-TW and zh-HK all
        // map to ZH and get the same Chinese text.
        lang = when (Locale.getDefault().language.lowercase()) {
            "es" -> Lang.ES
            "fr" -> Lang.FR
            "zh" -> Lang.ZH
            else -> Lang.EN
        }
    }

    /**
     * Reads lang at call time, so the result follows the language current at that moment. The four
     * arguments are evaluated before the choice, so every interpolated template in all four
     * languages is built on each call even though three are discarded. Callers pass the texts by
     * position in the order es, en, fr, zh; swapping two of them still compiles and shows the
     * wrong language.
     */
    private fun t(es: String, en: String, fr: String, zh: String): String = when (lang) {
        // One branch per Lang constant and no else, so the compiler checks that this when
        // expression covers every constant.
        Lang.ES -> es; Lang.EN -> en; Lang.FR -> fr; Lang.ZH -> zh
    }

    // ---- Sign-up / welcome ----
    val tagline get() = t("Mensajeria P2P descentralizada, cifrada de extremo a extremo",
        "Decentralized P2P messaging, end-to-end encrypted",
        "Messagerie P2P décentralisée, chiffrée de bout en bout",
        "去中心化的点对点消息，端到端加密")
    /**
     * Label for the name field on the first screen. namePlaceholder further down is a separate
     * entry with shorter wording, and editing one leaves the other unchanged.
     */
    val yourName get() = t("Tu nombre visible", "Your display name", "Ton nom visible", "你的昵称")
    /**
     * Sign-up button text. Like every entry here it is re-evaluated on each read, so it switches
     * language together with the rest of the screen.
     */
    val createIdentity get() = t("Crear mi identidad", "Create my identity", "Créer mon identité", "创建我的身份")

    val setupInfo get() = t(
        "Tu privacidad empieza en tu dispositivo. Tus claves nunca salen de él, tu identidad no puede falsificarse y cada mensaje viaja cifrado de extremo a extremo con claves que se renuevan continuamente. Sin registro, sin cuentas, sin intermediarios.",
        "Your privacy starts on your device. Your keys never leave it, your identity can't be forged, and every message travels end-to-end encrypted with keys that renew continuously. No sign-up, no accounts, no middlemen.",
        "Votre vie privée commence sur votre appareil. Vos clés n'en sortent jamais, votre identité ne peut être falsifiée, et chaque message circule chiffré de bout en bout avec des clés qui se renouvellent en continu. Sans inscription, sans comptes, sans intermédiaires.",
        "你的隐私从你的设备开始。你的密钥绝不外传，你的身份无法被伪造，每条消息都以端到端加密传输，密钥持续自动更新。无需注册，没有账户，没有中间方。")

    // ---- Tabs ----
    val tabNetwork get() = t("Red", "Network", "Réseau", "网络")
    /**
     * The Spanish, English, French and Chinese words for this tab reappear in menu paths written
     * by hand elsewhere, for example in moveShowQr and deviceLinkStep2. Those texts do not read
     * this property, so renaming the tab means editing them too.
     */
    val tabIdentity get() = t("Identidad", "Identity", "Identité", "身份")
    /**
     * The same word is used for es, en and fr, and only zh differs. backupWalletRestored names
     * this tab by writing the word Crypto itself in all four languages rather than by reading this
     * property.
     */
    val tabCrypto get() = t("Crypto", "Crypto", "Crypto", "加密")
    /**
     * English says Nearby while the other three languages say proximity. Several later texts, such
     * as proximityBackgroundDesc and proximityChatsListTitle, write the tab name literally instead
     * of reading it from here.
     */
    val tabProximity get() = t("Proximidad", "Nearby", "Proximité", "附近")
    /**
     * Reads Promo in three languages and a points word in Chinese. promoTitle is a separate entry
     * whose Chinese text differs from this one.
     */
    val tabPromo get() = t("Promo", "Promo", "Promo", "积分")

    // ---- Wallet ----
    val walletTitle get() = t("Cartera cripto", "Crypto wallet", "Portefeuille crypto", "加密钱包")
    /**
     * Only the button label. walletIntro, the entry just below, explains what creating the wallet
     * yields.
     */
    val walletCreate get() = t("Crear cartera", "Create wallet", "Créer un portefeuille", "创建钱包")
    /**
     * States that one 12-word phrase yields Bitcoin, the listed EVM chains and stablecoins, and
     * Solana, and that the keys go into the encrypted backup. The same facts recur in
     * walletSeedShowSub, walletDeleteConfirmBody and backupIncludesWallet, each written
     * separately, so a change in coverage means editing all of them.
     */
    val walletIntro get() = t(
        "Una cartera cripto propia, solo tuya: UNAS MISMAS 12 palabras dan tu Bitcoin, tu Ethereum (y Polygon, BNB, Avalanche, USDC/USDT/DAI) y tu Solana. Las claves se generan en tu móvil y se guardan en tu copia de seguridad cifrada, junto a tu identidad. Si reinstalas desde la copia, recuperas las mismas carteras.",
        "Your own crypto wallet: the SAME 12 words give you your Bitcoin, your Ethereum (and Polygon, BNB, Avalanche, USDC/USDT/DAI) and your Solana. The keys are generated on your phone and stored in your encrypted backup, next to your identity. Reinstall from the backup and you get the same wallets back.",
        "Votre propre portefeuille crypto : LES MÊMES 12 mots donnent votre Bitcoin, votre Ethereum (et Polygon, BNB, Avalanche, USDC/USDT/DAI) et votre Solana. Les clés sont générées sur votre téléphone et enregistrées dans votre sauvegarde chiffrée, avec votre identité. Réinstallez depuis la sauvegarde et vous retrouvez les mêmes portefeuilles.",
        "属于你自己的加密钱包：同一组 12 个助记词即可掌管你的比特币、以太坊（以及 Polygon、BNB、Avalanche、USDC/USDT/DAI）和 Solana。密钥在手机上生成，与身份一起保存在加密备份中。从备份重装即可恢复相同的钱包。")
    /**
     * A bare label with no unit or amount; any unit shown next to the balance has to come from the
     * caller.
     */
    val walletBalance get() = t("Saldo", "Balance", "Solde", "余额")
    /**
     * Short action label; walletReceiveAddress, the next entry, is the longer heading for the
     * address itself.
     */
    val walletReceive get() = t("Recibir", "Receive", "Recevoir", "接收")
    /**
     * Heading over the address the user hands out. walletNewAddress and walletCopyAddress are the
     * actions around it.
     */
    val walletReceiveAddress get() = t("Tu dirección para recibir", "Your address to receive", "Votre adresse de réception", "你的接收地址")
    /**
     * An independent entry, not derived from walletReceiveAddress; each language carries its own
     * wording.
     */
    val walletNewAddress get() = t("Dirección nueva", "New address", "Nouvelle adresse", "新地址")
    /**
     * a11yAddressQr quotes this label word for word in all four languages when it tells a
     * screen-reader user which button copies the address, so rename both together.
     */
    val walletCopyAddress get() = t("Copiar dirección", "Copy address", "Copier l'adresse", "复制地址")
    /**
     * Confirmation after copying. It uses the past participle, so it reads as finished and not as
     * an instruction.
     */
    val walletAddressCopied get() = t("Dirección copiada", "Address copied", "Adresse copiée", "地址已复制")
    /**
     * Idle label. refresh further down holds the same four texts as a separate entry.
     */
    val walletSync get() = t("Actualizar", "Refresh", "Actualiser", "刷新")
    /**
     * In-progress counterpart of walletSync. The trailing ellipsis is a single Unicode character,
     * not three dots, in every language.
     */
    val walletSyncing get() = t("Sincronizando…", "Syncing…", "Synchronisation…", "同步中…")

    // ---- Ethereum wallet ----
    val ethReceiveOnlyNote get() = t(
        "Se deriva de las MISMAS 12 palabras que tu Bitcoin (camino m/44'/60'/0'/0/0, estándar EVM). La MISMA dirección vale para ETH y las demás cadenas EVM (Polygon, BNB, Avalanche): elígelas en el selector de arriba. Recibir y enviar. El saldo lo consulta un RPC público con failover: igual que un servidor Electrum, ese RPC ve la dirección que consultas.",
        "Derived from the SAME 12 words as your Bitcoin (path m/44'/60'/0'/0/0, EVM standard). The SAME address works for ETH and the other EVM chains (Polygon, BNB, Avalanche): pick them in the selector above. Receive and send. Balance is fetched from a public RPC with failover: like an Electrum server, that RPC sees the address you query.",
        "Dérivé des MÊMES 12 mots que votre Bitcoin (chemin m/44'/60'/0'/0/0, standard EVM). La MÊME adresse vaut pour l'ETH et les autres chaînes EVM (Polygon, BNB, Avalanche) : choisissez-les dans le sélecteur ci-dessus. Réception et envoi. Le solde vient d'un RPC public avec bascule : comme un serveur Electrum, ce RPC voit l'adresse consultée.",
        "由与你的比特币相同的 12 个助记词派生（路径 m/44'/60'/0'/0/0，EVM 标准）。同一地址适用于 ETH 及其他 EVM 链（Polygon、BNB、Avalanche）：在上方选择器中切换。可接收和发送。余额通过带故障转移的公共 RPC 获取：与 Electrum 服务器一样，该 RPC 会看到你查询的地址。")
    /**
     * Explains why no Ethereum address is shown when the derivation self-check fails, and tells
     * the user that Bitcoin is unaffected. The text only describes that fallback; it does not
     * trigger it.
     */
    val ethSelftestFail get() = t(
        "No se ha podido verificar la derivación de la cartera Ethereum en este dispositivo, así que no se muestra ninguna dirección — para no arriesgar que sea incorrecta. Tu Bitcoin no se ve afectado.",
        "The Ethereum wallet derivation could not be verified on this device, so no address is shown — to avoid risking a wrong one. Your Bitcoin is unaffected.",
        "La dérivation du portefeuille Ethereum n'a pas pu être vérifiée sur cet appareil ; aucune adresse n'est affichée — pour éviter tout risque d'erreur. Votre Bitcoin n'est pas affecté.",
        "无法在此设备上验证以太坊钱包的派生，因此不显示任何地址——以免出错。你的比特币不受影响。")
    /**
     * Balance failure text. Saying that no RPC responded matches the failover wording of
     * ethReceiveOnlyNote and ethTokenNote, where several RPCs are tried before giving up.
     */
    val ethRpcFail get() = t("No se pudo consultar el saldo (ningún RPC respondió). Reintenta.",
        "Couldn't fetch the balance (no RPC responded). Try again.",
        "Impossible de récupérer le solde (aucun RPC n'a répondu). Réessayez.",
        "无法获取余额（没有 RPC 响应）。请重试。")
    /**
     * Dialog title for sending ETH. The token notes further down reuse the send flow under this
     * same title, since nothing here takes a coin parameter.
     */
    val ethSendTitle get() = t("Enviar Ethereum", "Send Ethereum", "Envoyer de l'Ethereum", "发送以太坊")
    /**
     * The hint shows the 0x prefix that ethBadAddr states as required, so both texts describe the
     * same format.
     */
    val ethSendTo get() = t("Dirección de destino (0x…)", "Recipient address (0x…)", "Adresse du destinataire (0x…)", "接收地址 (0x…)")
    /**
     * Describes the accepted shape: 0x followed by 40 hexadecimal characters, 42 characters in
     * all. A 40-digit hex string without the 0x prefix does not fit the stated rule.
     */
    val ethBadAddr get() = t("La dirección no es válida: debe empezar por 0x y tener 40 caracteres hexadecimales.",
        "Invalid address: it must start with 0x and have 40 hex characters.",
        "Adresse invalide : elle doit commencer par 0x et comporter 40 caractères hexadécimaux.",
        "地址无效：必须以 0x 开头并包含 40 个十六进制字符。")
    /**
     * Names the failing condition as amount plus network fee above the balance. For example, a
     * balance of 1.00 with a 0.99 send and a 0.02 fee needs 1.01, so this text applies even though
     * the amount alone fits.
     */
    val ethInsufficient get() = t("Saldo insuficiente para el importe más la comisión de red.",
        "Insufficient balance for the amount plus the network fee.",
        "Solde insuffisant pour le montant plus les frais de réseau.",
        "余额不足以支付金额加网络手续费。")
    /**
     * For token transfers, gas is paid in ETH, so a wallet holding the token but no ETH fits this
     * text even when the token balance covers the amount.
     */
    val ethGasFunds get() = t("Necesitas algo de ETH en esta cartera para pagar el gas del envío del token.",
        "You need some ETH in this wallet to pay the gas for the token transfer.",
        "Il vous faut un peu d'ETH dans ce portefeuille pour payer le gas du transfert du token.",
        "你需要在此钱包中留有少量 ETH 以支付代币转账的 Gas 费。")
    /**
     * A generic rejection with no reason given. Unlike ethBadAddr, it states no format rule.
     */
    val ethBadAmount get() = t("La cantidad no es válida.", "The amount is not valid.", "Le montant n'est pas valide.", "金额无效。")
    /**
     * States as a note the same rule that ethGasFunds reports as an error: the fee is paid in ETH,
     * never in the token.
     */
    val ethTokenGasNote get() = t("El token se envía por Ethereum: la comisión (gas) se paga en ETH, no en el token.",
        "The token is sent over Ethereum: the fee (gas) is paid in ETH, not in the token.",
        "Le token est envoyé via Ethereum : les frais (gas) se paient en ETH, pas dans le token.",
        "代币通过以太坊发送：手续费（Gas）用 ETH 支付，而非该代币。")
    /**
     * Says the token lives at the ETH address and needs ETH for gas. It repeats the failover
     * balance remark from ethReceiveOnlyNote without the chain list.
     */
    val ethTokenNote get() = t("Este token (ERC-20) vive en la MISMA dirección que tu ETH — recíbelo aquí. Para enviarlo necesitas algo de ETH para el gas. El saldo lo consulta un RPC público con failover.",
        "This (ERC-20) token lives at the SAME address as your ETH — receive it here. To send it you need some ETH for gas. Balance is fetched from a public RPC with failover.",
        "Ce token (ERC-20) réside à la MÊME adresse que votre ETH — recevez-le ici. Pour l'envoyer, il faut un peu d'ETH pour le gas. Le solde vient d'un RPC public avec bascule.",
        "此 (ERC-20) 代币与你的 ETH 位于同一地址——在此接收。发送时需要少量 ETH 支付 Gas。余额通过带故障转移的公共 RPC 获取。")
    /**
     * Irreversibility warning. The warning emoji is part of the string in all four languages, and
     * the text says signing is local while a public RPC broadcasts.
     */
    val ethSendWarn get() = t("⚠️ Envío de dinero real e IRREVERSIBLE por la red pública de Ethereum. Comprueba la dirección: una equivocada NO se recupera. La comisión de gas la fija la red. Se firma en tu teléfono; la transacción la difunde un RPC público.",
        "⚠️ Real, IRREVERSIBLE money sent over the public Ethereum network. Check the address: a wrong one is NOT recoverable. The gas fee is set by the network. It's signed on your phone; a public RPC broadcasts it.",
        "⚠️ Envoi d'argent réel et IRRÉVERSIBLE sur le réseau public Ethereum. Vérifiez l'adresse : une erreur n'est PAS récupérable. Les frais de gas sont fixés par le réseau. Signé sur votre téléphone ; diffusé par un RPC public.",
        "⚠️ 通过以太坊公共网络发送真实且不可逆的资金。请核对地址：地址错误无法找回。Gas 手续费由网络决定。在你的手机上签名，由公共 RPC 广播。")
    /**
     * Heading on the old phone's side. moveShowQr refers to this action by a shorter phrase
     * written separately, not by reading this property.
     */
    val moveTitle get() = t("Mover mi identidad a otro móvil", "Move my identity to another phone", "Déplacer mon identité vers un autre téléphone", "把我的身份迁移到另一部手机")


    // MOVE AN IDENTITY TO ANOTHER PHONE.
    val moveDesc get() = t(
        "Pasa tu identidad, tus contactos, tus grupos, tu historial y tu cartera al móvil nuevo. Para tus contactos no cambia nada: sigues siendo el mismo. En el móvil nuevo, elige «Mover una identidad aquí»; luego escanea su QR desde aquí.",
        "Moves your identity, contacts, groups, history and wallet to the new phone. Nothing changes for your contacts: you're still you. On the new phone, choose \"Move an identity here\"; then scan its QR from here.",
        "Transfère votre identité, vos contacts, vos groupes, votre historique et votre portefeuille vers le nouveau téléphone. Rien ne change pour vos contacts : vous restez vous-même. Sur le nouveau téléphone, choisissez « Déplacer une identité ici » ; puis scannez son QR depuis ici.",
        "把你的身份、联系人、群组、聊天记录和钱包转移到新手机。对你的联系人来说没有任何变化：你还是你。在新手机上选择「把身份迁移到这里」，然后从这里扫描它的二维码。")
    /**
     * moveDesc quotes this label exactly in all four languages, inside quotes, guillemets or
     * corner brackets, so rename both together.
     */
    val moveHere get() = t("Mover una identidad aquí", "Move an identity here", "Déplacer une identité ici", "把身份迁移到这里")
    /**
     * Shown on the new phone beside its QR. It asks for 6 digits, the same length that
     * moveCodeLabel and moveBadCode state. The menu path inside is literal text, not built from
     * tabIdentity or moveTitle.
     */
    val moveShowQr get() = t(
        "Escanea este código desde tu móvil antiguo (Identidad → Mover mi identidad) y teclea allí estos 6 dígitos.",
        "Scan this code from your old phone (Identity → Move my identity) and type these 6 digits there.",
        "Scannez ce code depuis votre ancien téléphone (Identité → Déplacer mon identité) et tapez-y ces 6 chiffres.",
        "用你的旧手机扫描此码（身份 → 迁移我的身份），并在旧手机上输入这 6 位数字。")
    /**
     * Field label on the old phone. The figure 6 is literal here, in moveShowQr and in
     * moveBadCode; a different code length needs all three edited in four languages.
     */
    val moveCodeLabel get() = t("Código de 6 dígitos del móvil nuevo", "6-digit code from the new phone", "Code à 6 chiffres du nouveau téléphone", "新手机上的 6 位数字")
    /**
     * Rejection text for input that is not six digits, for example 12345 or 12a456. It gives only
     * the rule, not what was typed.
     */
    val moveBadCode get() = t("El código son 6 dígitos.", "The code is 6 digits.", "Le code fait 6 chiffres.", "验证码为 6 位数字。")
    /**
     * Rejection text for a scanned QR of some other kind, such as an identity card or a
     * device-linking code.
     */
    val moveNotAQr get() = t("Ese QR no es el de mover una identidad.", "That QR isn't the move-identity one.", "Ce QR n'est pas celui du déplacement d'identité.", "该二维码不是身份迁移用的。")
    /**
     * First stage on the old phone: the handover is in progress. moveWaiting follows while the new
     * phone confirms.
     */
    val moveSending get() = t("Entregando…", "Handing over…", "Transfert en cours…", "正在移交…")
    /**
     * Second stage: the old phone has sent everything and waits. moveConfirmBody promises that
     * this phone stops only after that confirmation.
     */
    val moveWaiting get() = t("Esperando a que el móvil nuevo confirme…", "Waiting for the new phone to confirm…", "En attente de la confirmation du nouveau téléphone…", "等待新手机确认…")
    /**
     * Promises that a failed handover changed nothing on this phone and that it keeps working as
     * before.
     */
    val moveFailed get() = t(
        "No se ha podido completar el traspaso. No se ha cambiado nada: este móvil sigue funcionando igual.",
        "The handover couldn't be completed. Nothing changed: this phone keeps working as before.",
        "Le transfert n'a pas pu aboutir. Rien n'a changé : ce téléphone continue de fonctionner comme avant.",
        "迁移未能完成。没有任何改动：这部手机照常使用。")
    /**
     * Title for the end state on the old phone. moveDoneBody explains it and moveUndo offers the
     * way back.
     */
    val moveDoneTitle get() = t("Identidad trasladada", "Identity moved", "Identité déplacée", "身份已迁移")
    /**
     * Says this install has stepped aside and can be taken back into use if the handover went
     * wrong; moveUndo is the button for that, with its own wording.
     */
    val moveDoneBody get() = t(
        "Tu identidad vive ahora en el otro móvil. Esta instalación se ha quedado a un lado para que no haya dos aparatos usando la misma identidad. Si el traspaso no salió bien, puedes volver a usar este móvil.",
        "Your identity now lives on the other phone. This installation has stepped aside so two devices aren't using the same identity. If the handover didn't go well, you can go back to using this phone.",
        "Votre identité vit maintenant sur l'autre téléphone. Cette installation s'est mise de côté pour éviter deux appareils avec la même identité. Si le transfert s'est mal passé, vous pouvez réutiliser ce téléphone.",
        "你的身份现在在另一部手机上。为避免两台设备使用同一身份，本安装已退居一旁。如果迁移不顺利，你可以重新使用这部手机。")
    /**
     * Button that the text of moveDoneBody refers to, written here as a separate label.
     */
    val moveUndo get() = t("Volver a usar este móvil", "Go back to using this phone", "Réutiliser ce téléphone", "重新使用这部手机")
    /**
     * Confirmation question before anything is sent. moveConfirmBody lists what is sent.
     */
    val moveConfirmTitle get() = t("¿Entregar tu identidad a ese móvil?", "Hand your identity to that phone?", "Confier votre identité à ce téléphone ?", "把你的身份交给那部手机？")
    /**
     * Lists everything handed over, including the wallet's 12 words, and states the order of
     * events: this phone stops being used only after the other confirms.
     */
    val moveConfirmBody get() = t(
        "Se le entregan tu identidad, tus contactos, tus grupos, tu historial y las 12 palabras de tu cartera. Cuando ese móvil confirme que lo tiene todo, este dejará de usarse.",
        "It will receive your identity, contacts, groups, history and your wallet's 12 words. Once that phone confirms it has everything, this one will stop being used.",
        "Il recevra votre identité, vos contacts, vos groupes, votre historique et les 12 mots de votre portefeuille. Une fois qu'il aura confirmé, celui-ci cessera d'être utilisé.",
        "它将收到你的身份、联系人、群组、聊天记录以及钱包的 12 个助记词。该手机确认收到全部内容后，这部手机将停止使用。")

    // AUTOMATIC BACKUP.
    val autoBackupTitle get() = t("Copia de seguridad automática", "Automatic backup", "Sauvegarde automatique", "自动备份")
    /**
     * Says the automatic file is the same as the manual backup and that the passphrase stays on
     * the phone. The last sentence sets the limit of that protection: it covers losing the phone,
     * not someone already inside it.
     */
    val autoBackupDesc get() = t(
        "Guarda una copia cifrada cada cierto tiempo en la carpeta que elijas (vale una carpeta de Drive o una tarjeta). Es el mismo archivo que la copia manual. La frase se guarda en este móvil: te protege de perder el teléfono, no de alguien que ya esté dentro de él.",
        "Saves an encrypted copy every so often to the folder you choose (a Drive folder or a card works). It's the same file as the manual backup. The passphrase is kept on this phone: it protects you from losing the phone, not from someone already inside it.",
        "Enregistre une copie chiffrée de temps en temps dans le dossier de votre choix (un dossier Drive ou une carte fonctionnent). C'est le même fichier que la copie manuelle. La phrase reste sur ce téléphone : elle vous protège de la perte de l'appareil, pas de quelqu'un qui y est déjà.",
        "每隔一段时间把加密副本保存到你选择的文件夹（Drive 文件夹或存储卡均可）。文件与手动备份完全相同。密码短语保存在本机：它能防止手机丢失造成的损失，但防不住已经进入手机的人。"
    )
    /**
     * Button for picking the target folder. autoBackupErrFolder asks the user to pick it again
     * when writing there fails.
     */
    val autoBackupChooseFolder get() = t("Elegir carpeta", "Choose folder", "Choisir un dossier", "选择文件夹")
    /**
     * Field label for the passphrase that encrypts the automatic copy. backupPassLabel is a
     * separate entry for the manual backup.
     */
    val autoBackupPassLabel get() = t("Frase para cifrar la copia", "Passphrase for the backup", "Phrase pour chiffrer la copie", "备份加密短语")
    /**
     * One of the two offered intervals. An interval other than daily or weekly would need a new
     * entry in all four languages.
     */
    val autoBackupDaily get() = t("Cada día", "Daily", "Chaque jour", "每天")
    /**
     * The weekly counterpart of autoBackupDaily.
     */
    val autoBackupWeekly get() = t("Cada semana", "Weekly", "Chaque semaine", "每周")
    /**
     * Text for the state before any automatic backup has run. autoBackupLast covers every state
     * after the first one.
     */
    val autoBackupNever get() = t("Todavía no se ha hecho ninguna", "None made yet", "Aucune pour l'instant", "尚未进行任何备份")
    /**
     * time is inserted as given, so it is formatted by the caller. French puts a space before the
     * colon and Chinese uses a full-width colon; for example, time = 09:30 gives Last backup:
     * 09:30 in English.
     */
    fun autoBackupLast(time: String) = t("Última copia: $time", "Last backup: $time", "Dernière copie : $time", "上次备份：$time")
    /**
     * Failure because the chosen folder cannot be written. It asks the user to choose the folder
     * again, unlike autoBackupErrWrite.
     */
    val autoBackupErrFolder get() = t(
        "No se puede escribir en la carpeta elegida. Vuelve a elegirla.",
        "Can't write to the chosen folder. Pick it again.",
        "Impossible d'écrire dans le dossier choisi. Choisissez-le à nouveau.",
        "无法写入所选文件夹。请重新选择。")
    /**
     * Failure of a single write, with no advice attached, as opposed to a folder that is not
     * writable at all.
     */
    val autoBackupErrWrite get() = t(
        "La última copia falló al escribirse.",
        "The last backup failed to write.",
        "La dernière copie n'a pas pu être écrite.",
        "上次备份写入失败。")
    /**
     * Ties the backup to the seed vault: while the wallet is locked the backup waits, so that it
     * can include the 12 words. seedVaultNeedUnlock states the same rule for the manual backup.
     */
    val autoBackupErrLocked get() = t(
        "La copia está esperando: desbloquea la cartera para que incluya tus 12 palabras.",
        "The backup is waiting: unlock the wallet so it includes your 12 words.",
        "La copie attend : déverrouillez le portefeuille pour qu'elle inclue vos 12 mots.",
        "备份正在等待：请解锁钱包，以便备份包含你的 12 个助记词。")

    // KEEP THE SEED BEHIND FINGERPRINT OR PIN.
    val seedVaultToggle  get() = t("Guardar la semilla bajo huella/PIN",
        "Keep the seed behind fingerprint/PIN",
        "Garder la phrase sous empreinte/PIN",
        "用指纹/PIN 保护助记词")
    /**
     * Says that only sending needs an unlock each time the app opens; balances and receiving keep
     * working while locked, as seedVaultLocked also states.
     */
    val seedVaultDesc get() = t(
        "Saca tus 12 palabras del archivo normal de la app y las guarda en un cofre aparte que solo se abre con tu huella o tu PIN. Todo lo demás sigue igual. Al abrir la app tendrás que desbloquear la cartera una vez para poder enviar; ver saldos y recibir funciona sin desbloquear.",
        "Moves your 12 words out of the app's normal file into a separate vault that only opens with your fingerprint or PIN. Everything else stays the same. When you open the app you'll unlock the wallet once in order to send; viewing balances and receiving works without unlocking.",
        "Sort vos 12 mots du fichier normal de l'app et les place dans un coffre séparé qui ne s'ouvre qu'avec votre empreinte ou votre PIN. Le reste ne change pas. À l'ouverture de l'app, il faudra déverrouiller une fois pour envoyer ; consulter les soldes et recevoir fonctionne sans déverrouiller.",
        "把你的 12 个助记词从应用的普通文件中取出，存入只能用指纹或 PIN 打开的独立保险箱。其他一切照旧。打开应用后需要解锁一次才能发送；查看余额和收款无需解锁。")
    /**
     * Question answered by seedVaultConfirmYes. It opens the warning that seedVaultConfirmBody
     * spells out.
     */
    val seedVaultConfirmTitle  get() = t("¿Tienes tus 12 palabras apuntadas?",
        "Do you have your 12 words written down?",
        "Avez-vous noté vos 12 mots ?",
        "你抄下你的 12 个助记词了吗？")
    /**
     * Explains that the vault is bound to this phone, so after loss, breakage or a factory reset
     * only the paper words restore the funds.
     */
    val seedVaultConfirmBody    get() = t(
        "El cofre va atado a este teléfono. Si lo pierdes, se estropea o restauras el móvil de fábrica, lo único que recupera tu dinero son las 12 palabras en papel. No actives esto sin tenerlas.",
        "The vault is tied to this phone. If you lose it, it breaks, or you factory-reset it, the only thing that recovers your money is the 12 words on paper. Don't turn this on without them.",
        "Le coffre est lié à ce téléphone. Si vous le perdez, s'il casse ou si vous le réinitialisez, la seule chose qui récupère votre argent, ce sont les 12 mots sur papier. Ne l'activez pas sans eux.",
        "保险箱与这部手机绑定。如果手机丢失、损坏或恢复出厂设置，能找回你资金的只有纸上的 12 个助记词。没有它们请勿开启。")
    /**
     * The affirmative answer to seedVaultConfirmTitle, repeating the fact being confirmed rather
     * than a bare yes.
     */
    val seedVaultConfirmYes     get() = t("Sí, las tengo apuntadas",
        "Yes, I have them written down",
        "Oui, je les ai notés",
        "是的，我已抄下")
    /**
     * Action label. The same unlock is what autoBackupErrLocked and seedVaultNeedUnlock ask for.
     */
    val seedVaultUnlock         get() = t("Desbloquear cartera",
        "Unlock wallet",
        "Déverrouiller le portefeuille",
        "解锁钱包")
    /**
     * Lists what still works while locked, namely balances and the receiving address, which
     * matches seedVaultDesc.
     */
    val seedVaultLocked         get() = t(
        "Cartera bloqueada: desbloquéala para enviar. Los saldos y tu dirección de cobro se siguen viendo.",
        "Wallet locked: unlock it to send. Balances and your receiving address are still visible.",
        "Portefeuille verrouillé : déverrouillez-le pour envoyer. Les soldes et votre adresse de réception restent visibles.",
        "钱包已锁定：解锁后才能发送。余额和收款地址仍可查看。")
    /**
     * Gives the reason an unlock is needed before a backup: the backup must contain the 12 words.
     */
    val seedVaultNeedUnlock     get() = t("Desbloquea la cartera primero: la copia tiene que incluir tus 12 palabras.",
        "Unlock the wallet first: the backup has to include your 12 words.",
        "Déverrouillez d'abord le portefeuille : la copie doit inclure vos 12 mots.",
        "请先解锁钱包：备份必须包含你的 12 个助记词。")
    /**
     * Names two requirements, a minimum Android version and a configured screen lock (PIN, pattern
     * or fingerprint); the version figure is literal text in each language.
     */
    val seedVaultUnavailable    get() = t(
        "Este teléfono no puede: hace falta Android 6 o superior y tener bloqueo de pantalla (PIN, patrón o huella) configurado.",
        "This phone can't: it needs Android 6 or later and a screen lock (PIN, pattern or fingerprint) set up.",
        "Ce téléphone ne peut pas : il faut Android 6 ou plus et un verrouillage d'écran (PIN, schéma ou empreinte) configuré.",
        "这部手机不支持：需要 Android 6 及以上，并且已设置屏幕锁（PIN、图案或指纹）。")
    /**
     * Promises that the seed was not moved when creating the vault fails, so the user can retry
     * without risk to the words.
     */
    val seedVaultFailed         get() = t(
        "No se ha podido crear el cofre. Tu semilla NO se ha tocado y sigue donde estaba.",
        "The vault could not be created. Your seed was NOT touched and is still where it was.",
        "Le coffre n'a pas pu être créé. Votre phrase n'a PAS été touchée et reste où elle était.",
        "无法创建保险箱。你的助记词未被改动，仍在原处。")

    // SEND FEE.
    val feeLevel   get() = t("Comisión", "Fee", "Frais", "手续费")
    /**
     * First of four fee levels. Each pairs by name with a feeEta entry further down: Slowest to
     * about 1 day, Slow to about 6 hours, Normal to about 1 hour and Fast to about 10 minutes.
     */
    val feeSlowest get() = t("Muy lenta", "Slowest", "Très lente", "最慢")
    /**
     * Paired with feeEtaSlow, about six hours.
     */
    val feeSlow    get() = t("Lenta", "Slow", "Lente", "较慢")
    /**
     * Paired with feeEtaNormal, about one hour. Spanish and English share the same word.
     */
    val feeNormal  get() = t("Normal", "Normal", "Normale", "普通")
    /**
     * Paired with feeEtaFast, about ten minutes.
     */
    val feeFast    get() = t("Rápida", "Fast", "Rapide", "快速")


    // --- Estimated times of the 4 speeds ---
    val feeEtaSlowest get() = t("~1 día", "~1 day", "~1 jour", "约 1 天")
    /**
     * The estimates are literal text with a tilde; nothing here computes them from network
     * conditions.
     */
    val feeEtaSlow get() = t("~6 horas", "~6 hours", "~6 heures", "约 6 小时")
    /**
     * Estimate for the Normal level.
     */
    val feeEtaNormal get() = t("~1 hora", "~1 hour", "~1 heure", "约 1 小时")
    /**
     * Estimate for the Fast level. The text is identical in es, en and fr.
     */
    val feeEtaFast get() = t("~10 min", "~10 min", "~10 min", "约 10 分钟")
    /**
     * Starts in lowercase in the three Latin-script languages, unlike the capitalised level names
     * above.
     */
    val feeEstimating get() = t("calculando…", "estimating…", "calcul…", "计算中…")
    /**
     * For EVM chains: the cheapest level is the usual price, because going lower can leave a
     * transaction stuck and block later sends on that network.
     */
    val feeEvmNote get() = t(
        "En Ethereum y cadenas compatibles el nivel más barato es el de siempre: por debajo, la transacción puede quedarse atascada y bloquear tus siguientes envíos en esa red.",
        "On Ethereum and compatible chains the cheapest level is the usual one: below that, the transaction can get stuck and block your next sends on that network.",
        "Sur Ethereum et les chaînes compatibles, le niveau le moins cher est celui d'habitude : en dessous, la transaction peut rester bloquée et bloquer vos envois suivants sur ce réseau.",
        "在以太坊及兼容链上，最便宜的档位就是一直以来的档位：再低，交易可能卡住并阻塞你在该网络上的后续发送。"
    )

    /**
     * Destination hint for Solana. Unlike ethSendTo, it shows no prefix, since the text names the
     * network in parentheses instead.
     */
    val solSendTo get() = t("Dirección de destino (Solana)", "Recipient address (Solana)", "Adresse du destinataire (Solana)", "接收地址 (Solana)")
    /**
     * Gives no format rule, only that the address is invalid; compare ethBadAddr, which states the
     * 0x-and-40-hex rule.
     */
    val solBadAddr get() = t("La dirección de Solana no es válida.", "The Solana address is not valid.", "L'adresse Solana n'est pas valide.", "Solana 地址无效。")
    /**
     * States the Solana derivation path, the ed25519 curve and that the address differs from the
     * Ethereum one. The routing chain for balance lookups is named in the literal text and is not
     * read from any setting.
     */
    val solNote get() = t(
        "Cartera Solana derivada de las MISMAS 12 palabras (camino m/44'/501'/0'/0', el de Phantom). Curva ed25519, dirección propia (distinta de la de Ethereum). Recibir y enviar. El saldo lo consulta un RPC público con failover (por el nodo de Norvel → Ankr, que oculta tu IP).",
        "Solana wallet derived from the SAME 12 words (path m/44'/501'/0'/0', Phantom's). ed25519 curve, its own address (different from the Ethereum one). Receive and send. Balance is fetched from a public RPC with failover (via Norvel's node → Ankr, which hides your IP).",
        "Portefeuille Solana dérivé des MÊMES 12 mots (chemin m/44'/501'/0'/0', celui de Phantom). Courbe ed25519, adresse propre (différente de celle d'Ethereum). Réception et envoi. Le solde vient d'un RPC public avec bascule (via le nœud de Norvel → Ankr, qui masque votre IP).",
        "Solana 钱包由相同的 12 个助记词派生（路径 m/44'/501'/0'/0'，即 Phantom 使用的）。ed25519 曲线，拥有独立地址（不同于以太坊地址）。可接收和发送。余额通过带故障转移的公共 RPC 获取（经由 Norvel 节点 → Ankr，隐藏你的 IP）。"
    )

    /**
     * Shortens a transaction hash for display: a hash longer than 14 characters becomes its first
     * 10 characters, an ellipsis and its last 6, which is 17 characters whatever the input length.
     * A hash of 14 characters or fewer passes through unchanged.
     */
    fun ethSentTx(hash: String): String {
        // Example: 0xabcdef0123456789 (18 characters) becomes 0xabcdef01…456789. A standard
        // 66-character Ethereum hash keeps 0x plus eight hex digits at the front and six at the
        // end.
        val corta = if (hash.length > 14) hash.substring(0, 10) + "…" + hash.takeLast(6) else hash
        // The shortened form is computed once, before t, and inserted into all four templates. Two
        // spaces separate the check mark from the opening parenthesis in every language.
        return t(
            "Enviado ✓  ($corta)",
            "Sent ✓  ($corta)",
            "Envoyé ✓  ($corta)",
            "已发送 ✓  ($corta)"
        )
    }

    // --- Bitcoin wallet ---
    val walletNoTx get() = t("Sin movimientos todavía", "No transactions yet", "Aucune transaction", "暂无交易")
    /**
     * History row label for an incoming payment. walletSent is the outgoing one and walletPending
     * the unconfirmed state.
     */
    val walletReceived get() = t("Recibido", "Received", "Reçu", "已收到")
    /**
     * Outgoing history label, with the same Latin-script texts as sent and a11ySent, kept as
     * separate entries.
     */
    val walletSent get() = t("Enviado", "Sent", "Envoyé", "已发送")
    /**
     * Label for a transaction with no confirmation yet.
     */
    val walletPending get() = t("Pendiente de confirmar", "Pending confirmation", "En attente de confirmation", "待确认")
    /**
     * English and French both read TESTNET, Spanish adds its own word in front, and Chinese has
     * its own term.
     */
    val walletTestnetBadge get() = t("PRUEBAS (testnet)", "TESTNET", "TESTNET", "测试网")
    /**
     * Says testnet coins have no value and that switching to real Bitcoin comes later.
     * walletMainnetNote is the real-network counterpart.
     */
    val walletTestnetNote get() = t(
        "La cartera está en modo de PRUEBAS (testnet): las monedas no valen dinero real. Sirve para probar sin riesgo. Podrás pasar a Bitcoin real cuando esté todo comprobado.",
        "The wallet is in TESTNET mode: the coins have no real value. Use it to test risk-free. You'll be able to switch to real Bitcoin once everything is verified.",
        "Le portefeuille est en mode TESTNET : les pièces n'ont aucune valeur réelle. Pour tester sans risque. Vous pourrez passer au vrai Bitcoin une fois tout vérifié.",
        "钱包处于测试网模式：币没有真实价值，可无风险测试。一切验证无误后即可切换到真实比特币。"
    )
    /**
     * Heading above the phrase. The count 12 is literal here and in many other texts.
     */
    val walletSeedTitle get() = t("Tus 12 palabras de recuperación", "Your 12 recovery words", "Vos 12 mots de récupération", "你的 12 个助记词")
    /**
     * Says the words are the only recovery path once both the phone and the backup are lost, and
     * that whoever holds them holds the funds.
     */
    val walletSeedWarn get() = t(
        "Apúntalas A MANO EN PAPEL y guárdalas a salvo. Son la única forma de recuperar tus fondos si pierdes el móvil y la copia. Quien las tenga, tiene tu dinero: no se las enseñes ni se las mandes a nadie.",
        "Write them DOWN ON PAPER, by hand, and keep them safe. They are the only way to recover your funds if you lose the phone and the backup. Whoever has them, has your money: never show them or send them to anyone.",
        "Notez-les À LA MAIN SUR PAPIER et gardez-les en lieu sûr. C'est le seul moyen de récupérer vos fonds si vous perdez le téléphone et la sauvegarde. Quiconque les possède possède votre argent : ne les montrez et ne les envoyez à personne.",
        "请用手抄在纸上并妥善保管。这是丢失手机和备份后恢复资金的唯一方式。谁拥有它们，就拥有你的钱：不要给任何人看，也不要发给任何人。"
    )
    /**
     * Begins with two emoji in every language and forbids every digital copy of the words,
     * including photographing the screen with another camera.
     */
    val walletSeedNoDigital get() = t(
        "🚫📷 NO las escribas en el móvil ni les hagas una foto. Nada de notas, capturas, mensajes, correo, gestor de contraseñas ni nube: cualquier app o copia automática puede llevárselas, y con ellas se va tu dinero. Tampoco las fotografíes con otra cámara. Solo papel.",
        "🚫📷 Do NOT type them into your phone or take a photo of them. No notes, screenshots, messages, email, password manager or cloud: any app or automatic backup can walk off with them, and your money goes with them. Don't photograph the screen with another camera either. Paper only.",
        "🚫📷 NE les saisissez PAS dans votre téléphone et ne les prenez pas en photo. Ni notes, ni captures, ni messages, ni e-mail, ni gestionnaire de mots de passe, ni cloud : n'importe quelle app ou sauvegarde automatique peut les emporter, et votre argent avec. Ne photographiez pas non plus l'écran avec un autre appareil. Papier uniquement.",
        "🚫📷 切勿把助记词输入手机，也不要拍照。不要写进备忘录、截图、聊天、邮件、密码管理器或云端：任何应用或自动备份都可能把它们带走，你的钱也随之而去。也不要用另一台设备拍摄屏幕。只能写在纸上。"
    )
    /**
     * Button that reveals the phrase. walletSeedAuthTitle and walletSeedAuthSubtitle title the
     * authentication prompt in front of it.
     */
    val walletSeedShow get() = t("Ver mis 12 palabras", "Show my 12 words", "Voir mes 12 mots", "查看助记词")
    /**
     * Acknowledgement after the words are written down; the wording claims a completed action.
     */
    val walletSeedDone get() = t("Las he apuntado", "I've written them down", "Je les ai notées", "我已抄好")
    /**
     * A privacy note covering every coin, not only Bitcoin: the public servers queried can see the
     * addresses.
     */
    val walletDisclaimer get() = t(
        "Al recibir o enviar, la app consulta servidores públicos que pueden ver tus direcciones.",
        "To send or receive, the app queries public servers that can see your addresses.",
        "Pour envoyer ou recevoir, l'app interroge des serveurs publics qui peuvent voir vos adresses.",
        "收发时，应用会查询能看到你地址的公共服务器。"
    )
    /**
     * Real-network counterpart of walletTestnetNote, stressing that sends cannot be reversed.
     */
    val walletMainnetNote get() = t(
        "Bitcoin real: los envíos son IRREVERSIBLES. Comprueba siempre la dirección de destino.",
        "Real Bitcoin: sends are IRREVERSIBLE. Always double-check the destination address.",
        "Bitcoin réel : les envois sont IRRÉVERSIBLES. Vérifiez toujours l'adresse du destinataire.",
        "真实比特币：转账不可逆。请务必核对收款地址。"
    )
    /**
     * Holds the same four texts as tabNetwork, as a separate entry, so editing one leaves the
     * other unchanged.
     */
    val walletNetwork get() = t("Red", "Network", "Réseau", "网络")
    /**
     * Switch label that names the test network explicitly in every language, so the user sees it
     * is not real Bitcoin.
     */
    val walletUseTestnet get() = t("Usar red de pruebas (testnet)", "Use test network (testnet)", "Utiliser le réseau de test (testnet)", "使用测试网络（testnet）")
    /**
     * Holds the same four texts as send further down, as a separate entry.
     */
    val walletSend get() = t("Enviar", "Send", "Envoyer", "发送")
    /**
     * Dialog title for a Bitcoin send. ethSendTitle is the separate Ethereum title.
     */
    val walletSendTitle get() = t("Enviar bitcoins", "Send bitcoin", "Envoyer des bitcoins", "发送比特币")
    /**
     * Destination field label with no format hint; walletInvalidAddress covers rejection.
     */
    val walletTo get() = t("Dirección de destino", "Destination address", "Adresse de destination", "目标地址")
    /**
     * Amount in satoshis. walletAmountBtc below is the BTC-unit variant, and walletAmount the
     * unit-less one.
     */
    val walletAmountSats get() = t("Importe (sats)", "Amount (sats)", "Montant (sats)", "金额（聪）")
    /**
     * Holds the same four texts as feeLevel, as a separate entry.
     */
    val walletFee get() = t("Comisión", "Fee", "Frais", "手续费")
    /**
     * A bare label; the total figure itself is supplied by the caller.
     */
    val walletTotal get() = t("Total", "Total", "Total", "合计")
    /**
     * First step of the send flow. walletConfirmSend is the second, after reviewing.
     */
    val walletReview get() = t("Revisar", "Review", "Vérifier", "查看")
    /**
     * Second step, after walletReview. The wording joins confirming and sending into a single
     * action.
     */
    val walletConfirmSend get() = t("Confirmar y enviar", "Confirm and send", "Confirmer et envoyer", "确认并发送")
    /**
     * In-progress state after confirming.
     */
    val walletSendingNow get() = t("Enviando…", "Sending…", "Envoi…", "发送中…")
    /**
     * Identical to the fixed part of ethSentTx before the hash in each language.
     */
    val walletSentOk get() = t("Enviado ✓", "Sent ✓", "Envoyé ✓", "已发送 ✓")
    /**
     * Says the address is not valid for this network, so a mainnet address rejected while on
     * testnet also fits this text.
     */
    val walletInvalidAddress get() = t("Dirección no válida para esta red", "Invalid address for this network", "Adresse invalide pour ce réseau", "该网络地址无效")
    /**
     * A generic rejection, with no reason such as too small or above balance.
     */
    val walletInvalidAmount get() = t("Importe no válido", "Invalid amount", "Montant invalide", "金额无效")
    /**
     * Reminder of irreversibility shown with the send form; walletMainnetNote states the same in
     * shorter form.
     */
    val walletSendWarn get() = t(
        "Revisa la dirección con calma: un envío de Bitcoin NO se puede deshacer ni recuperar.",
        "Check the address carefully: a Bitcoin send CANNOT be undone or recovered.",
        "Vérifiez bien l'adresse : un envoi de Bitcoin NE PEUT PAS être annulé ni récupéré.",
        "请仔细核对地址：比特币转账无法撤销或找回。"
    )
    /**
     * Variant of walletAmountSats with BTC as the unit.
     */
    val walletAmountBtc get() = t("Importe (BTC)", "Amount (BTC)", "Montant (BTC)", "金额（BTC）")
    /**
     * Amount label with no unit.
     */
    val walletAmount get() = t("Importe", "Amount", "Montant", "金额")
    /**
     * Short label for sending the whole balance; the amount it fills in comes from the caller.
     */
    val walletMax get() = t("Máx", "Max", "Max", "最大")
    /**
     * States 12 words in the label, while walletSeedBadCount lists the other accepted lengths.
     */
    val walletRestoreButton get() = t("Restaurar cartera cripto (12 palabras)", "Restore crypto wallet (12 words)", "Restaurer le portefeuille crypto (12 mots)", "恢复加密钱包（12 个助记词）")
    /**
     * Restore dialog title; the same words without the word-count detail of walletRestoreButton.
     */
    val walletRestoreTitle get() = t("Restaurar cartera cripto", "Restore crypto wallet", "Restaurer le portefeuille crypto", "恢复加密钱包")
    /**
     * Input hint: words separated by spaces.
     */
    val walletRestoreHint get() = t("Escribe tus 12 palabras separadas por espacios", "Enter your 12 words separated by spaces", "Saisissez vos 12 mots séparés par des espaces", "输入你的 12 个助记词，用空格分隔")
    /**
     * Generic rejection. The three more specific texts below cover a wrong word count, an unknown
     * word and a failed checksum.
     */
    val walletRestoreInvalid get() = t("Esas palabras no son una semilla válida", "Those words are not a valid seed", "Ces mots ne forment pas une graine valide", "这些词不是有效的助记词")
    /**
     * Lists the accepted counts 12, 15, 18, 21 and 24 as literal text and inserts only n, the
     * count the user typed; for example, n = 11 ends with you typed 11.
     */
    fun walletSeedBadCount(n: Int) = t("Una semilla tiene 12 palabras (o 15/18/21/24); has escrito $n", "A seed has 12 words (or 15/18/21/24); you typed $n", "Une graine compte 12 mots (ou 15/18/21/24) ; vous en avez saisi $n", "助记词应为 12 个词（或 15/18/21/24 个）；你输入了 $n 个")
    /**
     * w is inserted inside quotes. The text says the list is the English BIP39 one, so the word is
     * expected in English whatever lang is, and it warns about autocorrect.
     */
    fun walletSeedUnknownWord(w: String) = t("«$w» no está en la lista BIP39 (son palabras en inglés): revisa esa palabra y desconfía del autocorrector", "\"$w\" is not in the BIP39 list (English words): check that word and beware of autocorrect", "« $w » n'est pas dans la liste BIP39 (mots en anglais) : vérifiez ce mot et méfiez-vous de la correction automatique", "“$w”不在 BIP39 词表中（英文单词）：请检查该词，并留意输入法自动更正")
    /**
     * Covers words that all exist but whose combination fails the BIP39 checksum; it suggests
     * checking the order or a similar-looking word.
     */
    val walletSeedBadChecksum get() = t(
        "Las palabras existen pero la combinación no cuadra (suma de control): revisa el orden o alguna palabra parecida",
        "The words exist but the combination doesn't add up (checksum): check the order or a similar-looking word",
        "Les mots existent mais la combinaison ne colle pas (somme de contrôle) : vérifiez l'ordre ou un mot ressemblant",
        "单词都在词表中，但组合无效（校验和）：请检查顺序或相近的单词")
    /**
     * n is inserted as is, with one form for every count; for example, 12 gives 12 words.
     */
    fun walletSeedWordCount(n: Int) = t("$n palabras", "$n words", "$n mots", "$n 个词")
    /** Autocorrect-style hint: suggests the word [s]. */
    fun walletSeedSuggest(s: String) = t("¿Querías decir $s?", "Did you mean $s?", "Vouliez-vous dire $s ?", "你是想输入 $s 吗？")

    // --- Address book (Bitcoin) ---
    val btcBookTitle get() = t("Agenda de direcciones", "Address book", "Carnet d'adresses", "地址簿")
    /**
     * Action label for adding an alias and address pair.
     */
    val btcBookAdd get() = t("Añadir cuenta", "Add account", "Ajouter un compte", "添加账户")
    /**
     * Field label, with the same word in es, en and fr.
     */
    val btcBookAlias get() = t("Alias", "Alias", "Alias", "别名")
    /**
     * Empty-state text that also explains why to add entries: to send with one tap.
     */
    val btcBookEmpty get() = t(
        "Sin cuentas guardadas. Añade direcciones con un alias para enviarles con un toque.",
        "No saved accounts. Add addresses with an alias to send with one tap.",
        "Aucun compte enregistré. Ajoutez des adresses avec un alias pour envoyer en un geste.",
        "尚无已保存的账户。为地址添加别名，一键即可发送。"
    )

    /**
     * The Chinese text is written with Unicode escapes rather than literal characters; either way
     * the string holds the same characters.
     */
    val btcBookRemove: String
            get() = t("Quitar de la agenda", "Remove from book", "Retirer du carnet", "\u4ece\u5730\u5740\u7c3f\u79fb\u9664")

    /**
     * One text covers two failures, an empty alias and an invalid address, so the caller need not
     * tell them apart.
     */
    val btcBookInvalid: String
            get() = t("Alias vac\u00edo o direcci\u00f3n no v\u00e1lida para esta red",
                "Empty alias or invalid address for this network", "Alias vide ou adresse invalide pour ce r\u00e9seau",
                "\u522b\u540d\u4e3a\u7a7a\u6216\u5730\u5740\u5bf9\u5f53\u524d\u7f51\u7edc\u65e0\u6548")

    /**
     * name is inserted as given; Chinese places it before the verb, while the other languages
     * place it at the end.
     */
    fun sendBitcoinTo(name: String) = t(
        "Enviar Bitcoin a $name", "Send Bitcoin to $name",
        "Envoyer des bitcoins \u00e0 $name", "\u5411 $name \u53d1\u9001\u6bd4\u7279\u5e01"
    )

    /**
     * Coin-neutral version of sendBitcoinTo for contacts whose app handles several coins.
     */
    fun sendCryptoTo(name: String) = t(
        "Enviar cripto a $name", "Send crypto to $name",
        "Envoyer des cryptos \u00e0 $name", "\u5411 $name \u53d1\u9001\u52a0\u5bc6\u8d27\u5e01"
    )

    /**
     * Inserts both symbol and name; for example, symbol = ETH and name = B gives Send ETH to B.
     * French puts des before the symbol.
     */
    fun sendCoinToName(symbol: String, name: String) = t(
        "Enviar $symbol a $name", "Send $symbol to $name",
        "Envoyer des $symbol \u00e0 $name", "\u5411 $name \u53d1\u9001 $symbol"
    )

    /**
     * Explains that the contact's app understands only Bitcoin. Each language is two literals
     * joined with +, and name appears once in each.
     */
    fun sendCryptoOnlyBtc(name: String) = t(
        "La app de $name a\u00fan no entiende otras monedas: solo se le puede enviar Bitcoin. " +
            "Cuando actualice, aparecer\u00e1n aqu\u00ed todas.",
        "$name's app doesn't understand other coins yet: only Bitcoin can be sent. " +
            "Once they update, all of them will show up here.",
        "L'application de $name ne comprend pas encore les autres monnaies : " +
            "seul Bitcoin peut \u00eatre envoy\u00e9. Apr\u00e8s sa mise \u00e0 jour, elles appara\u00eetront toutes ici.",
        "$name \u7684\u5e94\u7528\u8fd8\u4e0d\u652f\u6301\u5176\u4ed6\u5e01\u79cd\uff1a\u76ee\u524d\u53ea\u80fd\u53d1\u9001\u6bd4\u7279\u5e01\u3002" +
            "\u7b49\u5bf9\u65b9\u66f4\u65b0\u540e\uff0c\u8fd9\u91cc\u4f1a\u663e\u793a\u5168\u90e8\u5e01\u79cd\u3002"
    )

    /**
     * Title of the authentication prompt before a send; walletSendAuthSubtitle is its second line.
     */
    val walletSendAuthTitle: String
            get() = t("Confirmar env\u00edo", "Confirm send", "Confirmer l'envoi", "\u786e\u8ba4\u53d1\u9001")

    /**
     * Names bitcoin explicitly, so it reads as Bitcoin-specific even if reused for another coin.
     */
    val walletSendAuthSubtitle: String
            get() = t(
                "Autenticaci\u00f3n para enviar bitcoin", "Authenticate to send bitcoin",
                "Authentification pour envoyer des bitcoins", "\u53d1\u9001\u6bd4\u7279\u5e01\u9700\u8981\u9a8c\u8bc1\u8eab\u4efd"
            )

    /**
     * Shown while a fresh address is requested from the contact; btcAddrTimeout is the matching
     * failure.
     */
    val btcRequestingAddr: String
            get() = t(
                "Pidiendo una direcci\u00f3n nueva al contacto\u2026",
                "Requesting a fresh address from your contact\u2026",
                "Demande d'une nouvelle adresse au contact\u2026",
                "\u6b63\u5728\u5411\u5bf9\u65b9\u8bf7\u6c42\u65b0\u5730\u5740\u2026"
            )

    /**
     * Failure when the contact does not answer the address request; it suggests being offline as
     * the likely cause.
     */
    val btcAddrTimeout: String
            get() = t(
                "El contacto no responde (\u00bfsin conexi\u00f3n?). Int\u00e9ntalo m\u00e1s tarde.",
                "Your contact isn't responding (offline?). Try again later.",
                "Le contact ne r\u00e9pond pas (hors ligne ?). R\u00e9essayez plus tard.",
                "\u5bf9\u65b9\u672a\u54cd\u5e94\uff08\u53ef\u80fd\u79bb\u7ebf\uff09\u3002\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002"
            )

    /**
     * A null, empty or whitespace-only name gives the variant without a name; otherwise the name
     * is inserted, so B gives You sent bitcoin to B.
     */
    fun btcSentLogTo(name: String?): String = if (!name.isNullOrBlank())
        t("Has enviado bitcoin a $name", "You sent bitcoin to $name", "Vous avez envoy\u00e9 des bitcoins \u00e0 $name", "\u4f60\u7ed9 $name \u53d1\u9001\u4e86\u6bd4\u7279\u5e01")
    else
        t("Has enviado bitcoin", "You sent bitcoin", "Vous avez envoy\u00e9 des bitcoins", "\u4f60\u53d1\u9001\u4e86\u6bd4\u7279\u5e01")

    /**
     * Incoming counterpart of btcSentLogTo, with the same rule for a null or blank name; B gives B
     * sent you bitcoin.
     */
    fun btcSentLogIn(name: String?): String = if (!name.isNullOrBlank())
        t("$name te ha enviado bitcoin", "$name sent you bitcoin", "$name vous a envoy\u00e9 des bitcoins", "$name \u7ed9\u4f60\u53d1\u9001\u4e86\u6bd4\u7279\u5e01")
    else
        t("Te han enviado bitcoin", "You received bitcoin", "Vous avez re\u00e7u des bitcoins", "\u4f60\u6536\u5230\u4e86\u6bd4\u7279\u5e01")

    /**
     * Says the wallet is ready to restore, not that it has been restored, which suits a check that
     * runs before the restore itself.
     */
    val walletRestoreOk: String
            get() = t("Cartera lista para restaurar \u2713", "Wallet ready to restore \u2713", "Portefeuille pr\u00eat \u00e0 restaurer \u2713", "\u94b1\u5305\u5df2\u51c6\u5907\u597d\u6062\u590d \u2713")

    /**
     * Bare action label. backupRestore further down is a separate entry for the backup flow.
     */
    val restore: String
            get() = t("Restaurar", "Restore", "Restaurer", "\u6062\u590d")

    /**
     * Label of the destructive action. walletDeleteDesc gives the one-line reason, and the confirm
     * texts follow.
     */
    val walletDelete: String
            get() = t("Borrar cartera cripto", "Delete crypto wallet", "Supprimer le portefeuille crypto", "\u5220\u9664\u52a0\u5bc6\u94b1\u5305")

    /**
     * Subtitle under walletDelete. It speaks only of starting over; the warning lives in
     * walletDeleteConfirmBody.
     */
    val walletDeleteDesc: String
            get() = t("Empezar de cero con una cartera nueva.", "Start over with a new wallet.", "Repartir de z\u00e9ro avec un nouveau portefeuille.", "\u91cd\u65b0\u5f00\u59cb\uff0c\u4f7f\u7528\u65b0\u94b1\u5305\u3002")

    /**
     * Confirmation question; its answer button is walletDeleteConfirm.
     */
    val walletDeleteConfirmTitle: String
            get() = t("\u00bfBorrar la cartera cripto?", "Delete the crypto wallet?", "Supprimer le portefeuille crypto ?", "\u5220\u9664\u52a0\u5bc6\u94b1\u5305\uff1f")

    /**
     * Warns that every coin's wallet goes at once because all come from the same 12 words. Each
     * language is several literals joined with +.
     */
    val walletDeleteConfirmBody: String
            get() = t(
                "Se borrar\u00e1n de este dispositivo TODAS tus carteras (Bitcoin, Ethereum, Solana\u2026), " +
                    "porque todas salen de las mismas 12 palabras. Si tienes fondos y NO las has apuntado, " +
                    "los perder\u00e1s para siempre. \u00bfSeguro?",
                "ALL your wallets (Bitcoin, Ethereum, Solana\u2026) will be removed from this device, " +
                    "since they all come from the same 12 words. If you have funds and have NOT written them " +
                    "down, you will lose them forever. Are you sure?",
                "TOUS vos portefeuilles (Bitcoin, Ethereum, Solana\u2026) seront supprim\u00e9s de cet appareil, " +
                    "car ils proviennent tous des m\u00eames 12 mots. Si vous avez des fonds et ne les avez " +
                    "PAS not\u00e9s, vous les perdrez \u00e0 jamais. \u00cates-vous s\u00fbr ?",
                "\u5c06\u4ece\u672c\u8bbe\u5907\u5220\u9664\u4f60\u7684\u6240\u6709\u94b1\u5305\uff08\u6bd4\u7279\u5e01\u3001\u4ee5\u592a\u574a\u3001Solana\u2026\uff09\uff0c" +
                    "\u56e0\u4e3a\u5b83\u4eec\u90fd\u6765\u81ea\u540c\u4e00\u7ec4 12 \u4e2a\u52a9\u8bb0\u8bcd\u3002\u5982\u679c\u4f60\u6709\u8d44\u91d1\u4e14\u672a\u6284\u4e0b\u52a9\u8bb0\u8bcd\uff0c" +
                    "\u5c06\u6c38\u4e45\u4e22\u5931\u3002\u786e\u5b9a\u5417\uff1f"
            )

    /**
     * Destructive confirm button. The wording repeats both effects: deleting and starting over.
     */
    val walletDeleteConfirm: String
            get() = t("Borrar y empezar de nuevo", "Delete and start over", "Supprimer et recommencer", "\u5220\u9664\u5e76\u91cd\u65b0\u5f00\u59cb")

    /**
     * Action for scanning an address. a11yScanQr is a separate, longer spoken label.
     */
    val walletScanQr: String
            get() = t("Escanear QR", "Scan QR", "Scanner le QR", "\u626b\u63cf\u4e8c\u7ef4\u7801")

    /**
     * Title of the authentication prompt that guards revealing the phrase.
     */
    val walletSeedAuthTitle: String
            get() = t("Ver tus 12 palabras", "Show your 12 words", "Voir vos 12 mots", "\u67e5\u770b\u52a9\u8bb0\u8bcd")

    /**
     * Second line of that prompt, naming the recovery phrase.
     */
    val walletSeedAuthSubtitle: String
            get() = t(
                "Confirma tu identidad para mostrar la frase de recuperaci\u00f3n",
                "Confirm your identity to reveal the recovery phrase",
                "Confirmez votre identit\u00e9 pour afficher la phrase de r\u00e9cup\u00e9ration",
                "\u786e\u8ba4\u8eab\u4efd\u4ee5\u663e\u793a\u6062\u590d\u52a9\u8bb0\u8bcd"
            )

    /**
     * Begins with a warning sign and a variation selector, both written as escapes.
     */
    val walletBackupReminderTitle: String
            get() = t(
                "\u26a0\ufe0f Guarda ya tus 12 palabras", "\u26a0\ufe0f Back up your 12 words now",
                "\u26a0\ufe0f Sauvegardez vos 12 mots maintenant", "\u26a0\ufe0f \u8bf7\u7acb\u5373\u5907\u4efd\u4f60\u7684 12 \u4e2a\u52a9\u8bb0\u8bcd"
            )

    /**
     * Tells the user the words are at the bottom of this screen; that promise depends on the
     * layout, not on anything here.
     */
    val walletBackupReminderBody: String
            get() = t(
                "Es urgente que las copies a mano en papel y las guardes a buen recaudo: son la \u00fanica forma " +
                    "de recuperar tus fondos si pierdes este m\u00f3vil. Nunca en el propio m\u00f3vil ni en una " +
                    "foto. Las encontrar\u00e1s al final de esta pantalla.",
                "It's urgent that you copy them down on paper by hand and keep them somewhere safe: they're " +
                    "the only way to recover your funds if you lose this phone. Never on the phone itself, never " +
                    "as a photo. You'll find them at the bottom of this screen.",
                "Il est urgent de les recopier \u00e0 la main sur papier et de les garder en lieu s\u00fbr : " +
                    "c'est le seul moyen de r\u00e9cup\u00e9rer vos fonds si vous perdez ce t\u00e9l\u00e9phone. " +
                    "Jamais dans le t\u00e9l\u00e9phone lui-m\u00eame, jamais en photo. Vous les trouverez au bas " +
                    "de cet \u00e9cran.",
                "\u8bf7\u52a1\u5fc5\u5c3d\u5feb\u624b\u6284\u5728\u7eb8\u4e0a\u5e76\u59a5\u5584\u4fdd\u7ba1\uff1a\u4e07\u4e00\u4e22\u5931\u624b\u673a\uff0c\u8fd9\u662f\u6062\u590d\u8d44\u91d1" +
                    "\u7684\u552f\u4e00\u65b9\u5f0f\u3002\u5207\u52ff\u5b58\u5728\u624b\u673a\u91cc\uff0c\u4e5f\u4e0d\u8981\u62cd\u7167\u3002\u4f60\u53ef\u4ee5\u5728\u672c\u9875\u9762\u5e95\u90e8\u627e\u5230\u5b83\u4eec\u3002"
            )

    /**
     * Button that takes the user to the words the reminder refers to.
     */
    val walletBackupReminderGo: String
            get() = t("Ir a mis 12 palabras", "Go to my 12 words", "Aller \u00e0 mes 12 mots", "\u524d\u5f80\u67e5\u770b\u6211\u7684\u52a9\u8bb0\u8bcd")

    /**
     * Section heading for transaction history. Spanish uses a general word for movements.
     */
    val walletHistoryTitle: String
            get() = t("Movimientos", "Activity", "Mouvements", "\u4ea4\u6613\u8bb0\u5f55")

    /**
     * n is inserted as is, with the same form for every count.
     */
    fun walletHistoryCount(n: Int): String = t(
        "$n en total",
        "$n in total",
        "$n au total",
        "\u5171 $n \u7b14"
    )

    /**
     * Hint for scrolling inside the nested list rather than the page.
     */
    val walletHistoryScrollHint: String
            get() = t(
                "Desliza dentro de la lista para ver el resto",
                "Scroll inside the list to see the rest",
                "Faites d\u00e9filer dans la liste pour voir le reste",
                "\u5728\u5217\u8868\u5185\u6ed1\u52a8\u67e5\u770b\u5176\u4f59\u8bb0\u5f55"
            )

    /**
     * Loading state for the history lookup.
     */
    val walletHistoryLoading: String
            get() = t(
                "Buscando movimientos\u2026", "Loading activity\u2026",
                "Recherche des mouvements\u2026", "\u6b63\u5728\u67e5\u8be2\u4ea4\u6613\u8bb0\u5f55\u2026"
            )

    /**
     * Reassures that balance and funds are unaffected when the history lookup fails.
     * walletHistoryRetry is the paired action.
     */
    val walletHistoryUnavailable: String
            get() = t(
                "No se han podido consultar los movimientos de esta moneda. Tu saldo y tu dinero no est\u00e1n afectados.",
                "Couldn't look up this coin's activity. Your balance and your funds are not affected.",
                "Impossible de consulter les mouvements de cette monnaie. Votre solde et vos fonds ne sont pas affect\u00e9s.",
                "\u65e0\u6cd5\u67e5\u8be2\u8fd9\u79cd\u52a0\u5bc6\u8d27\u5e01\u7684\u4ea4\u6613\u8bb0\u5f55\u3002\u4f60\u7684\u4f59\u989d\u548c\u8d44\u91d1\u4e0d\u53d7\u5f71\u54cd\u3002"
            )

    /**
     * Same Spanish word as retry further down, while the English differs: Try again here and Retry
     * there.
     */
    val walletHistoryRetry: String
            get() = t("Reintentar", "Try again", "R\u00e9essayer", "\u91cd\u8bd5")

    /**
     * Portfolio heading. Chinese uses the same word for wallet as walletTitle.
     */
    val portfolioTitle: String
            get() = t("Mi cartera", "My wallet", "Mon portefeuille", "\u6211\u7684\u94b1\u5305")

    /**
     * Label for the summed value. portfolioPartial explains when it is too low.
     */
    val portfolioTotal: String
            get() = t("Valor total", "Total value", "Valeur totale", "\u603b\u4ef7\u503c")

    /**
     * Heading over the per-coin list.
     */
    val portfolioCoins: String
            get() = t("Tus monedas", "Your coins", "Vos monnaies", "\u4f60\u7684\u5e01\u79cd")

    /**
     * Refreshes every coin, as opposed to walletSync, which refreshes one.
     */
    val portfolioRefreshAll: String
            get() = t("Actualizar todo", "Refresh all", "Tout actualiser", "\u5168\u90e8\u5237\u65b0")

    /**
     * States the rule for a coin whose price is missing: it adds nothing, so the total shown is
     * lower than the real one, never higher.
     */
    val portfolioPartial: String
            get() = t("Falta el precio de alguna moneda: el total es menor que el real.",
                "Some coin's price is missing: the total is lower than the real one.",
                "Le prix d'une monnaie manque : le total est inf\u00e9rieur au total r\u00e9el.",
                "\u7f3a\u5c11\u67d0\u4e9b\u5e01\u79cd\u7684\u4ef7\u683c\uff1a\u6b64\u603b\u989d\u4f4e\u4e8e\u771f\u5b9e\u603b\u989d\u3002")

    /**
     * Here the Chinese is literal text while the other three use escapes; both forms produce the
     * same characters.
     */
    val portfolioHint: String
            get() = t("Toca una moneda \u2014o el selector de arriba\u2014 para ver su direcci\u00f3n de cobro, " +
                    "enviar y consultar sus movimientos.",
                "Tap a coin \u2014or the selector above\u2014 to see its receiving address, send, and check its activity.",
                "Touchez une monnaie \u2014ou le s\u00e9lecteur ci-dessus\u2014 pour voir son adresse de r\u00e9ception, envoyer et consulter ses mouvements.",
                "点击某个币种（或上方的选择器）即可查看收款地址、发送并查询交易记录。")

    /**
     * Names the zprv format in parentheses, unchanged in all four languages.
     */
    val walletExportWholeLabel: String
            get() = t(
                "Tu cartera entera (zprv)", "Your whole wallet (zprv)",
                "Votre portefeuille entier (zprv)", "你的整个钱包（zprv）"
            )

    /**
     * Contrasts with walletExportOneNote: this single key yields every receive and change address,
     * used or not.
     */
    val walletExportWholeNote: String
            get() = t(
                "Esto es TODA tu cartera de Bitcoin en una sola clave: de ella salen todas tus direcciones, " +
                    "las de cobro y las de cambio, las usadas y las que queden. Es lo que hay que pegar en " +
                    "Electrum, Sparrow o BlueWallet para llev\u00e1rtela completa.",
                "This is your ENTIRE Bitcoin wallet in a single key: every address comes from it \u2014" +
                    "receiving and change, used and unused. It's what you paste into Electrum, Sparrow or " +
                    "BlueWallet to take the whole thing with you.",
                "Voici TOUT votre portefeuille Bitcoin en une seule cl\u00e9 : toutes vos adresses en d\u00e9coulent " +
                    "\u2014r\u00e9ception et monnaie, utilis\u00e9es ou non. C'est ce qu'on colle dans Electrum, " +
                    "Sparrow ou BlueWallet pour l'emporter en entier.",
                "这是你完整的比特币钱包，只需一把密钥：你的所有地址都由它派生——收款地址和找零地址，" +
                    "已用的和未用的。把它粘贴到 Electrum、Sparrow 或 BlueWallet 即可完整迁移。"
            )

    /**
     * Copy button for the whole-wallet key.
     */
    val walletExportCopyWhole: String
            get() = t(
                "Copiar la cartera entera", "Copy the whole wallet",
                "Copier le portefeuille entier", "复制整个钱包"
            )

    /**
     * Names the WIF format, unchanged in every language.
     */
    val walletExportOneLabel: String
            get() = t(
                "Solo una direcci\u00f3n (WIF)", "One address only (WIF)",
                "Une seule adresse (WIF)", "仅一个地址（WIF）"
            )

    /**
     * Explains why a single-address key leaves change addresses behind, and points back to the
     * whole-wallet key or the 12 words.
     */
    val walletExportOneNote: String
            get() = t(
                "\u26a0\ufe0f Esta clave abre UNA direcci\u00f3n, no tu cartera. Sirve para barrer esa " +
                    "direcci\u00f3n concreta; el resto de tu dinero \u2014el cambio de cada env\u00edo va a " +
                    "direcciones distintas\u2014 NO viaja con ella. Para mover la cartera entera, usa la de " +
                    "arriba o tus 12 palabras.",
                "\u26a0\ufe0f This key opens ONE address, not your wallet. It's for sweeping that particular " +
                    "address; the rest of your money \u2014the change from every send lands on different " +
                    "addresses\u2014 does NOT travel with it. To move the whole wallet, use the one above or " +
                    "your 12 words.",
                "\u26a0\ufe0f Cette cl\u00e9 ouvre UNE adresse, pas votre portefeuille. Elle sert \u00e0 balayer " +
                    "cette adresse pr\u00e9cise ; le reste de votre argent \u2014la monnaie de chaque envoi " +
                    "va sur d'autres adresses\u2014 ne part PAS avec elle. Pour d\u00e9placer tout le " +
                    "portefeuille, utilisez celle du dessus ou vos 12 mots.",
                "⚠️ 这把密钥只能打开一个地址，而不是你的钱包。它用于清扫该特定地址；" +
                    "你的其余资金（每次发送的找零会落在不同地址）不会随之转移。" +
                    "要迁移整个钱包，请使用上面那把或你的 12 个助记词。"
            )

    /**
     * Copy button for the single-address key.
     */
    val walletExportCopyOne: String
            get() = t("Copiar esa clave", "Copy that key", "Copier cette cl\u00e9", "复制该密钥")

    /**
     * Per-coin export action. coinExportKeySub says it asks for biometrics or a PIN.
     */
    val coinExportKey: String
            get() = t(
                "Exportar clave privada", "Export private key",
                "Exporter la cl\u00e9 priv\u00e9e", "导出私钥"
            )

    /**
     * Says the export is guarded by fingerprint or PIN.
     */
    val coinExportKeySub: String
            get() = t(
                "Para abrir esta cuenta en otro monedero. Pide tu huella o tu PIN.",
                "To open this account in another wallet. Asks for your fingerprint or PIN.",
                "Pour ouvrir ce compte dans un autre portefeuille. Demande votre empreinte ou votre PIN.",
                "用于在其他钱包中打开此账户。需要指纹或 PIN。"
            )

    /**
     * Holds the same four texts as coinExportKeyLabel, as a separate entry.
     */
    val coinExportKeyTitle: String
            get() = t(
                "Clave privada", "Private key",
                "Cl\u00e9 priv\u00e9e", "私钥"
            )

    /**
     * Field label. The same texts are in coinExportKeyTitle.
     */
    val coinExportKeyLabel: String
            get() = t("Clave privada", "Private key", "Cl\u00e9 priv\u00e9e", "私钥")

    /**
     * Copy button. walletExportClipboardWarn explains the clipboard risk.
     */
    val coinExportKeyCopy: String
            get() = t(
                "Copiar la clave", "Copy the key",
                "Copier la cl\u00e9", "复制私钥"
            )


    /**
     * Says one hex key opens all four EVM chains and their tokens, because the address is shared
     * by all of them.
     */
    val coinExportKeyEvmScope: String
        get() = t("Esta clave abre tu cuenta en Ethereum, Polygon, BNB Chain y Avalanche \u2014y sus tokens\u2014, porque en todas es la misma direcci\u00f3n. Formato hexadecimal, el que piden MetaMask, Rabby o Trust.",
                "This key opens your account on Ethereum, Polygon, BNB Chain and Avalanche \u2014and their tokens\u2014 because the address is the same on all of them. Hex format, the one MetaMask, Rabby or Trust ask for.",
                "Cette cl\u00e9 ouvre votre compte sur Ethereum, Polygon, BNB Chain et Avalanche \u2014et leurs jetons\u2014 car l'adresse y est la m\u00eame. Format hexad\u00e9cimal, celui que demandent MetaMask, Rabby ou Trust.",
                "\u8fd9\u628a\u79c1\u94a5\u53ef\u6253\u5f00\u4f60\u5728\u4ee5\u592a\u574a\u3001Polygon\u3001BNB Chain \u548c Avalanche \u4e0a\u7684\u8d26\u6237\uff08\u53ca\u5176\u4ee3\u5e01\uff09\uff0c\u56e0\u4e3a\u8fd9\u4e9b\u94fe\u4e0a\u7684\u5730\u5740\u76f8\u540c\u3002\u5341\u516d\u8fdb\u5236\u683c\u5f0f\uff0c\u5373 MetaMask\u3001Rabby \u6216 Trust \u6240\u9700\u7684\u683c\u5f0f\u3002")

    /**
     * States 64 bytes in base58 as literal text; this is the format the import screens of other
     * Solana wallets expect.
     */
    val coinExportKeySolScope: String
        get() = t("Abre tu cuenta de Solana. Son los 64 bytes en base58, el formato que piden Phantom y Solflare al importar una clave privada.",
                "Opens your Solana account. These are the 64 bytes in base58, the format Phantom and Solflare ask for when importing a private key.",
                "Ouvre votre compte Solana. Ce sont les 64 octets en base58, le format demand\u00e9 par Phantom et Solflare \u00e0 l'import d'une cl\u00e9 priv\u00e9e.",
                "\u6253\u5f00\u4f60\u7684 Solana \u8d26\u6237\u3002\u8fd9\u662f base58 \u7f16\u7801\u7684 64 \u5b57\u8282\uff0c\u5373 Phantom \u548c Solflare \u5bfc\u5165\u79c1\u94a5\u65f6\u6240\u9700\u7684\u683c\u5f0f\u3002")

    // Spoken description of a chat bubble; a blank body and a null status are left out.
    fun a11yMessage(from: String?, time: String, body: String, status: String?): String =
        listOfNotNull(
            if (from != null)
                t("Mensaje de $from", "Message from $from", "Message de $from", "\u6765\u81ea $from \u7684\u6d88\u606f")
            else
                t("Tu mensaje", "Your message", "Votre message", "\u4f60\u53d1\u9001\u7684\u6d88\u606f"),
            time,
            if (body.isBlank()) null else body,
            status
        ).joinToString(". ")

    /**
     * Spoken labels for content types. Unlike companionPhoto, they carry no emoji, which would be
     * read aloud.
     */
    val a11yPhoto: String
        get() = t("Foto", "Photo", "Photo", "\u7167\u7247")

    /**
     * Spoken label for a video message.
     */
    val a11yVideo: String
        get() = t("V\u00eddeo", "Video", "Vid\u00e9o", "\u89c6\u9891")

    /**
     * Spoken label for a voice note.
     */
    val a11yVoice: String
        get() = t("Nota de voz", "Voice note", "Note vocale", "\u8bed\u97f3\u6d88\u606f")

    /**
     * Spoken label for an animated GIF.
     */
    val a11yGif: String
        get() = t("GIF animado", "Animated GIF", "GIF anim\u00e9", "\u52a8\u56fe")

    /**
     * Spoken label for a sticker.
     */
    val a11ySticker: String
        get() = t("Adhesivo", "Sticker", "Autocollant", "\u8d34\u7eb8")

    /**
     * name follows a colon. French puts a space before the colon and Chinese uses a full-width
     * one; for example, name = a.pdf gives File: a.pdf.
     */
    fun a11yFile(name: String): String =
        t("Archivo: $name", "File: $name", "Fichier : $name", "\u6587\u4ef6\uff1a$name")

    /**
     * n is inserted as is, with one form for every count.
     */
    fun a11yReactions(n: Int): String =
        t("$n reacciones", "$n reactions", "$n r\u00e9actions", "$n \u4e2a\u8868\u60c5\u56de\u5e94")

    /**
     * Spoken marker for a disappearing message.
     */
    val a11yDisappearing: String
        get() = t("Se borrar\u00e1 solo", "Will delete itself", "S'effacera tout seul", "\u5c06\u81ea\u52a8\u5220\u9664")

    /**
     * Spoken state before sending. The visual equivalent is queued.
     */
    val a11yQueued: String
        get() = t("En cola, todav\u00eda sin enviar", "Queued, not sent yet", "En attente, pas encore envoy\u00e9",
                "\u6392\u961f\u4e2d\uff0c\u5c1a\u672a\u53d1\u9001")

    /**
     * Spoken delivery state. The visual form sentToNode carries an arrow symbol.
     */
    val a11ySent: String
        get() = t("Enviado", "Sent", "Envoy\u00e9", "\u5df2\u53d1\u9001")

    /**
     * Spoken delivered state. The visual form is delivered, with a check mark.
     */
    val a11yDelivered: String
        get() = t("Entregado", "Delivered", "Livr\u00e9", "\u5df2\u9001\u8fbe")

    /**
     * Spoken read state. The visual form is readReceipt, with a double check mark.
     */
    val a11yRead: String
        get() = t("Le\u00eddo", "Read", "Lu", "\u5df2\u8bfb")

    /**
     * Lowercase in every Latin-script language, so it reads as a verb fragment after another
     * phrase.
     */
    val a11yOpen: String
        get() = t("abrir", "open", "ouvrir", "\u6253\u5f00")

    /**
     * Spoken badge. a11yUnverified is the opposite.
     */
    val a11yVerified: String
        get() = t("Identidad verificada", "Verified identity", "Identit\u00e9 v\u00e9rifi\u00e9e",
                "\u8eab\u4efd\u5df2\u9a8c\u8bc1")

    /**
     * Spoken badge for a contact not yet verified.
     */
    val a11yUnverified: String
        get() = t("Identidad sin verificar", "Unverified identity", "Identit\u00e9 non v\u00e9rifi\u00e9e",
                "\u8eab\u4efd\u672a\u9a8c\u8bc1")

    /**
     * Spoken label for the fingerprint display.
     */
    val a11yFingerprint: String
        get() = t("Huella", "Fingerprint", "Empreinte", "\u6307\u7eb9")

    /**
     * Lowercase in Latin scripts; paired with a11yProOff.
     */
    val a11yProOn: String
        get() = t("nodo reforzado", "hardened node", "n\u0153ud renforc\u00e9", "\u5df2\u52a0\u56fa\u8282\u70b9")

    /**
     * The off counterpart of a11yProOn.
     */
    val a11yProOff: String
        get() = t("nodo sin reforzar", "node not hardened", "n\u0153ud non renforc\u00e9",
                "\u8282\u70b9\u672a\u52a0\u56fa")

    /**
     * Spoken label for an overflow menu. moreOptions further down is a separate entry.
     */
    val a11yMore: String
        get() = t("M\u00e1s opciones", "More options", "Plus d'options", "\u66f4\u591a\u9009\u9879")

    /**
     * Spoken label for the reply action on a message.
     */
    val a11yReply: String
        get() = t("Responder a este mensaje", "Reply to this message", "R\u00e9pondre \u00e0 ce message",
                "\u56de\u590d\u6b64\u6d88\u606f")

    /**
     * Spoken label for the emoji picker.
     */
    val a11yEmoji: String
        get() = t("Elegir emoji", "Pick emoji", "Choisir un emoji", "\u9009\u62e9\u8868\u60c5")

    /**
     * Spoken label for the GIF and sticker picker.
     */
    val a11yStickerPicker: String
        get() = t("Elegir GIF o adhesivo", "Pick a GIF or sticker", "Choisir un GIF ou autocollant",
                "\u9009\u62e9\u52a8\u56fe\u6216\u8d34\u7eb8")

    /**
     * Spoken label, longer than walletScanQr.
     */
    val a11yScanQr: String
        get() = t("Escanear un c\u00f3digo QR", "Scan a QR code", "Scanner un code QR", "\u626b\u63cf\u4e8c\u7ef4\u7801")

    /**
     * Spoken description of the user's own QR, saying it is meant to be scanned by someone else.
     */
    val a11yMyQr: String
        get() = t("Tu c\u00f3digo QR de identidad, para que otra persona te escanee",
                "Your identity QR code, for someone else to scan", "Votre QR d'identit\u00e9, pour qu'on vous scanne",
                "\u4f60\u7684\u8eab\u4efd\u4e8c\u7ef4\u7801\uff0c\u4f9b\u4ed6\u4eba\u626b\u63cf")

    /**
     * coin is inserted once. The text points the listener to the visible address and quotes the
     * Copy address label, which matches walletCopyAddress in all four languages.
     */
    fun a11yAddressQr(coin: String): String =
        t("C\u00f3digo QR de tu direcci\u00f3n de $coin. La direcci\u00f3n est\u00e1 escrita justo debajo y se puede copiar con el bot\u00f3n Copiar direcci\u00f3n.",
                "QR code of your $coin address. The address is written just below and can be copied with the Copy address button.",
                "QR de votre adresse $coin. L'adresse est \u00e9crite juste en dessous et peut \u00eatre copi\u00e9e avec le bouton Copier l'adresse.",
                "\u4f60\u7684 $coin \u5730\u5740\u4e8c\u7ef4\u7801\u3002\u5730\u5740\u5c31\u5199\u5728\u4e0b\u65b9\uff0c\u53ef\u7528\u300c\u590d\u5236\u5730\u5740\u300d\u6309\u94ae\u590d\u5236\u3002")

    /**
     * host and status are inserted as given. a11yAlive, a11yDead and a11yChecking are lowercase
     * phrases that fit the status slot, for example Node h: responding.
     */
    fun a11yNodeStatus(host: String, status: String): String =
        t("Nodo $host: $status", "Node $host: $status", "N\u0153ud $host : $status",
                "\u8282\u70b9 $host\uff1a$status")

    /**
     * Lowercase status phrase that fits inside a11yNodeStatus.
     */
    val a11yAlive: String
        get() = t("responde", "responding", "r\u00e9pond", "\u6709\u54cd\u5e94")

    /**
     * Lowercase negative status phrase.
     */
    val a11yDead: String
        get() = t("no responde", "not responding", "ne r\u00e9pond pas", "\u65e0\u54cd\u5e94")

    /**
     * Lowercase in-progress status phrase.
     */
    val a11yChecking: String
        get() = t("comprobando", "checking", "v\u00e9rification", "\u68c0\u67e5\u4e2d")

    /**
     * n is inserted with one plural form for every count.
     */
    fun a11yUnread(n: Int): String =
        t("$n mensajes sin leer", "$n unread messages", "$n messages non lus",
                "$n \u6761\u672a\u8bfb\u6d88\u606f")

    /**
     * Spoken state of a muted chat. Spanish and French use feminine forms.
     */
    val a11yMuted: String
        get() = t("Silenciada", "Muted", "Silencieuse", "\u5df2\u9759\u97f3")

    /**
     * Spoken online state. online, further down, adds a bullet for visual use.
     */
    val a11yOnline: String
        get() = t("En l\u00ednea", "Online", "En ligne", "\u5728\u7ebf")

    /**
     * Title for the faster-node suggestion. The body is fastNodeBody, and the buttons are
     * fastNodeSwitch and fastNodeKeep.
     */
    val fastNodeTitle: String
        get() = t("\u00bfCambiar a un nodo m\u00e1s r\u00e1pido?", "Switch to a faster node?",
                "Passer \u00e0 un n\u0153ud plus rapide ?", "\u5207\u6362\u5230\u66f4\u5feb\u7684\u8282\u70b9\uff1f")

    /**
     * The two millisecond values are shown as raw numbers with "ms"; nothing here compares them.
     * With current = "a", currentMs = 900, faster = "b" and fasterMs = 120, the English text
     * reads "Your node (a) answers in 900 ms and b does it in 120 ms." The text promises the old
     * node is kept as a backup and names the menu path Identity → Rendezvous nodes, so both must
     * still hold if switching behaviour or menu names change.
     */
    fun fastNodeBody(current: String, currentMs: Long, faster: String, fasterMs: Long): String =
        t("Tus \u00faltimos mensajes han tardado en salir. Tu nodo ($current) responde en $currentMs ms y $faster lo hace en $fasterMs ms.\n\nSi cambias, el tuyo NO se borra: se queda de reserva por si el nuevo falla. Puedes volver a ponerlo cuando quieras en Identidad \u2192 Nodos rendezvous.",
                "Your last messages took a while to go out. Your node ($current) answers in $currentMs ms and $faster does it in $fasterMs ms.\n\nIf you switch, yours is NOT removed: it stays as a backup in case the new one fails. You can put it back any time in Identity \u2192 Rendezvous nodes.",
                "Vos derniers messages ont mis du temps \u00e0 partir. Votre n\u0153ud ($current) r\u00e9pond en $currentMs ms et $faster en $fasterMs ms.\n\nSi vous changez, le v\u00f4tre n'est PAS supprim\u00e9 : il reste en secours si le nouveau \u00e9choue. Vous pouvez le remettre quand vous voulez dans Identit\u00e9 \u2192 N\u0153uds rendezvous.",
                "\u4f60\u6700\u8fd1\u7684\u6d88\u606f\u53d1\u9001\u8f83\u6162\u3002\u4f60\u7684\u8282\u70b9\uff08$current\uff09\u54cd\u5e94\u65f6\u95f4\u4e3a $currentMs \u6beb\u79d2\uff0c\u800c $faster \u4e3a $fasterMs \u6beb\u79d2\u3002\n\n\u5207\u6362\u540e\u4e0d\u4f1a\u5220\u9664\u4f60\u539f\u6765\u7684\u8282\u70b9\uff1a\u5b83\u4f1a\u4f5c\u4e3a\u5907\u7528\u4fdd\u7559\uff0c\u4ee5\u9632\u65b0\u8282\u70b9\u51fa\u95ee\u9898\u3002\u4f60\u968f\u65f6\u53ef\u4ee5\u5728\u300c\u8eab\u4efd \u2192 rendezvous \u8282\u70b9\u300d\u4e2d\u6539\u56de\u6765\u3002")

    /**
     * Same three Latin-script texts as fastNodeCta further down, as a separate entry.
     */
    val fastNodeSwitch: String
        get() = t("Cambiar", "Switch", "Changer", "\u5207\u6362")

    /**
     * Declining answer to the faster-node suggestion. fastNodeDismiss is a separate entry with
     * other wording.
     */
    val fastNodeKeep: String
        get() = t("Quedarme con el m\u00edo", "Keep mine", "Garder le mien", "\u4fdd\u7559\u6211\u7684")

    /**
     * Section heading grouping the phrase and key exports.
     */
    val walletKeysSection: String
        get() = t("Las llaves de tu cartera", "Your wallet's keys", "Les cl\u00e9s de votre portefeuille",
                "\u4f60\u7684\u94b1\u5305\u5bc6\u94a5")

    /**
     * States that one phrase covers all the coins on another phone; it is the subtitle of
     * walletSeedShow.
     */
    val walletSeedShowSub: String
        get() = t("Tu frase de recuperaci\u00f3n: las MISMAS 12 palabras para todas tus criptos (Bitcoin, Ethereum, Solana\u2026) en otro m\u00f3vil",
                "Your recovery phrase: the SAME 12 words for all your crypto (Bitcoin, Ethereum, Solana\u2026) on another phone",
                "Votre phrase de r\u00e9cup\u00e9ration : les M\u00caMES 12 mots pour toutes vos cryptos (Bitcoin, Ethereum, Solana\u2026) sur un autre t\u00e9l\u00e9phone",
                "\u4f60\u7684\u6062\u590d\u52a9\u8bb0\u8bcd\uff1a\u540c\u4e00\u7ec4 12 \u4e2a\u52a9\u8bb0\u8bcd\uff0c\u53ef\u5728\u53e6\u4e00\u53f0\u624b\u673a\u4e0a\u627e\u56de\u4f60\u7684\u5168\u90e8\u52a0\u5bc6\u8d44\u4ea7\uff08\u6bd4\u7279\u5e01\u3001\u4ee5\u592a\u574a\u3001Solana\u2026\uff09")

    /**
     * A Bitcoin-only export. walletExportKeySub says the other coins travel with the 12 words.
     */
    val walletExportKey: String
        get() = t("Exportar clave secreta de Bitcoin", "Export Bitcoin secret key",
                "Exporter la cl\u00e9 secr\u00e8te Bitcoin", "\u5bfc\u51fa\u6bd4\u7279\u5e01\u79c1\u94a5")

    /**
     * Says it is a private descriptor for Bitcoin only, so importing it elsewhere does not bring
     * the other coins.
     */
    val walletExportKeySub: String
        get() = t("El descriptor privado SOLO de Bitcoin, para abrir esa cartera en otro monedero (las dem\u00e1s monedas van con las 12 palabras)",
                "The private descriptor for Bitcoin ONLY, to open that wallet in another app (the other coins travel with the 12 words)",
                "Le descripteur priv\u00e9 de Bitcoin UNIQUEMENT, pour ouvrir ce portefeuille dans une autre application (les autres monnaies passent par les 12 mots)",
                "\u4ec5\u9650\u6bd4\u7279\u5e01\u7684\u79c1\u94a5\u63cf\u8ff0\u7b26\uff0c\u7528\u4e8e\u5728\u5176\u4ed6\u94b1\u5305\u5e94\u7528\u4e2d\u6253\u5f00\u8be5\u94b1\u5305\uff08\u5176\u4ed6\u5e01\u79cd\u8bf7\u7528 12 \u4e2a\u52a9\u8bb0\u8bcd\uff09")

    /**
     * Title of the authentication prompt before the key is revealed.
     */
    val walletExportAuthTitle: String
        get() = t("Exportar clave secreta", "Export secret key", "Exporter la cl\u00e9 secr\u00e8te",
                "\u5bfc\u51fa\u79c1\u94a5")

    /**
     * Second line of that prompt.
     */
    val walletExportAuthSubtitle: String
        get() = t("Confirma tu identidad para mostrar la clave secreta",
                "Confirm your identity to reveal the secret key",
                "Confirmez votre identit\u00e9 pour afficher la cl\u00e9 secr\u00e8te",
                "\u786e\u8ba4\u8eab\u4efd\u4ee5\u663e\u793a\u79c1\u94a5")

    /**
     * Begins with a skull sign and a variation selector, written as escapes.
     */
    val walletExportWarnTitle: String
        get() = t("\u2620\ufe0f Esto es tu dinero en texto plano", "\u2620\ufe0f This is your money in plain text",
                "\u2620\ufe0f C'est votre argent en clair",
                "\u2620\ufe0f \u8fd9\u5c31\u662f\u660e\u6587\u5f62\u5f0f\u7684\u4f60\u7684\u94b1")

    /**
     * A long warning in three paragraphs separated by \n\n. It says no legitimate party will ever
     * ask for the key and that a leak can only be answered by moving the funds.
     */
    val walletExportWarnBody: String
        get() = t("Lo que vas a ver da control TOTAL de esta cartera a quien lo tenga: puede vaciarla entera, desde cualquier parte del mundo, sin tu m\u00f3vil y sin que puedas impedirlo ni deshacerlo. No es una contrase\u00f1a que se pueda cambiar \u2014 si se filtra, la \u00fanica salida es mover los fondos a una cartera nueva, y solo si llegas antes que quien la copi\u00f3.\n\nNadie leg\u00edtimo te la va a pedir NUNCA: ni Dicra, ni un soporte t\u00e9cnico, ni una web que prometa \"validar\" o \"desbloquear\" tu cartera. Cualquiera que te la pida te est\u00e1 robando.\n\nSolo contin\u00faa si la vas a importar T\u00da, ahora, en un monedero que hayas elegido t\u00fa. Aseg\u00farate de que nadie ve la pantalla ni te est\u00e1 grabando.",
                "What you are about to see gives whoever holds it TOTAL control of this wallet: they can empty it completely, from anywhere in the world, without your phone, and you cannot stop it or undo it. It is not a password you can change \u2014 if it leaks, the only way out is moving the funds to a new wallet, and only if you get there before whoever copied it.\n\nNo legitimate party will EVER ask you for it: not Dicra, not any support agent, not a website offering to \"validate\" or \"unlock\" your wallet. Anyone asking for it is robbing you.\n\nOnly continue if YOU are importing it, right now, into a wallet app you chose yourself. Make sure nobody can see your screen or is recording you.",
                "Ce que vous allez voir donne un contr\u00f4le TOTAL de ce portefeuille \u00e0 quiconque le d\u00e9tient : il peut le vider enti\u00e8rement, depuis n'importe o\u00f9 dans le monde, sans votre t\u00e9l\u00e9phone, sans que vous puissiez l'emp\u00eacher ni l'annuler. Ce n'est pas un mot de passe que l'on peut changer \u2014 en cas de fuite, la seule issue est de d\u00e9placer les fonds vers un nouveau portefeuille, et seulement si vous arrivez avant celui qui l'a copi\u00e9.\n\nAucun interlocuteur l\u00e9gitime ne vous la demandera JAMAIS : ni Dicra, ni un support technique, ni un site promettant de \"valider\" ou \"d\u00e9bloquer\" votre portefeuille. Quiconque vous la demande est en train de vous voler.\n\nNe continuez que si c'est VOUS qui l'importez, maintenant, dans une application que vous avez choisie. Assurez-vous que personne ne voit votre \u00e9cran et que personne ne vous filme.",
                "\u4f60\u5373\u5c06\u770b\u5230\u7684\u5185\u5bb9\u4f1a\u628a\u8fd9\u4e2a\u94b1\u5305\u7684\u5168\u90e8\u63a7\u5236\u6743\u4ea4\u7ed9\u6301\u6709\u8005\uff1a\u5bf9\u65b9\u53ef\u4ee5\u5728\u4e16\u754c\u4efb\u4f55\u5730\u65b9\u3001\u4e0d\u9700\u8981\u4f60\u7684\u624b\u673a\u5c31\u628a\u94b1\u5168\u90e8\u8f6c\u8d70\uff0c\u4f60\u65e0\u6cd5\u963b\u6b62\uff0c\u4e5f\u65e0\u6cd5\u64a4\u9500\u3002\u5b83\u4e0d\u662f\u53ef\u4ee5\u66f4\u6539\u7684\u5bc6\u7801\u2014\u2014\u4e00\u65e6\u6cc4\u9732\uff0c\u552f\u4e00\u7684\u51fa\u8def\u662f\u628a\u8d44\u91d1\u8f6c\u5230\u65b0\u94b1\u5305\uff0c\u800c\u4e14\u8981\u8d76\u5728\u590d\u5236\u5b83\u7684\u4eba\u4e4b\u524d\u3002\n\n\u4efb\u4f55\u6b63\u5f53\u7684\u4e00\u65b9\u90fd\u7edd\u4e0d\u4f1a\u5411\u4f60\u7d22\u8981\u5b83\uff1aDicra \u4e0d\u4f1a\uff0c\u5ba2\u670d\u4e0d\u4f1a\uff0c\u58f0\u79f0\u80fd\u4e3a\u4f60\u300c\u9a8c\u8bc1\u300d\u6216\u300c\u89e3\u9501\u300d\u94b1\u5305\u7684\u7f51\u7ad9\u4e5f\u4e0d\u4f1a\u3002\u7d22\u8981\u5b83\u7684\u4eba\u5c31\u662f\u5728\u62a2\u52ab\u4f60\u3002\n\n\u53ea\u6709\u5f53\u4f60\u6b64\u523b\u8981\u4eb2\u81ea\u628a\u5b83\u5bfc\u5165\u81ea\u5df1\u9009\u62e9\u7684\u94b1\u5305\u5e94\u7528\u65f6\u624d\u7ee7\u7eed\u3002\u8bf7\u786e\u8ba4\u6ca1\u6709\u4eba\u5728\u770b\u4f60\u7684\u5c4f\u5e55\uff0c\u4e5f\u6ca1\u6709\u4eba\u5728\u5f55\u50cf\u3002")


    /**
     * Confirmation that has to be pressed after walletExportWarnBody; the wording makes the user
     * acknowledge the risk.
     */
    val walletExportWarnGo: String get() = t(
        "Entiendo el riesgo, mostrarla",
        "I understand the risk, show it",
        "Je comprends le risque, l'afficher",
        "我了解风险，显示私钥")
    /**
     * Title of the screen that shows the descriptors.
     */
    val walletExportTitle: String get() = t(
        "Clave secreta de la cartera",
        "Wallet secret key",
        "Clé secrète du portefeuille",
        "钱包私钥")
    /**
     * Label for one of the two descriptors that walletExportBothNote says must both be imported.
     */
    val walletExportReceiveLabel: String get() = t(
        "Descriptor de recepción",
        "Receive descriptor",
        "Descripteur de réception",
        "接收描述符")
    /**
     * Label for the change descriptor, the second one needed.
     */
    val walletExportChangeLabel: String get() = t(
        "Descriptor de cambio",
        "Change descriptor",
        "Descripteur de change",
        "找零描述符")
    /**
     * Says both descriptors are required, because importing only the receive one leaves change
     * funds behind, and names the wallet type as BIP84 native segwit.
     */
    val walletExportBothNote: String get() = t(
        "Son DOS y hacen falta los dos: el de recepción tiene las direcciones que das a los demás; el de cambio, la vuelta de tus propios envíos. Importar solo el primero deja fondos atrás. Es una cartera BIP84 (segwit nativo, bc1…).",
        "There are TWO and you need both: the receive one holds the addresses you hand out; the change one holds the change from your own sends. Importing only the first leaves funds behind. This is a BIP84 wallet (native segwit, bc1…).",
        "Il y en a DEUX et les deux sont nécessaires : celui de réception contient les adresses que vous donnez ; celui de change, la monnaie de vos propres envois. N'importer que le premier laisse des fonds derrière. C'est un portefeuille BIP84 (segwit natif, bc1…).",
        "一共有两个，缺一不可：接收描述符包含你给别人的地址，找零描述符包含你自己转账的找零。只导入第一个会漏掉资金。这是 BIP84 钱包（原生隔离见证，bc1…）。")
    /**
     * Label for the QR, which encodes only the receive descriptor; the change one is available by
     * copying.
     */
    val walletExportQrLabel: String get() = t(
        "QR del descriptor de recepción",
        "QR of the receive descriptor",
        "QR du descripteur de réception",
        "接收描述符二维码")
    /**
     * Advises pasting at once and then copying something else to clear the clipboard, since other
     * apps can read it.
     */
    val walletExportClipboardWarn: String get() = t(
        "⚠️ El portapapeles lo pueden leer otras apps. Si copias, pega enseguida en tu monedero y copia cualquier otra cosa después para vaciarlo.",
        "⚠️ Other apps can read the clipboard. If you copy, paste it into your wallet right away and then copy anything else to clear it.",
        "⚠️ D'autres apps peuvent lire le presse-papiers. Si vous copiez, collez tout de suite dans votre portefeuille puis copiez autre chose pour le vider.",
        "⚠️ 其他应用可以读取剪贴板。如果复制，请立即粘贴到你的钱包，然后再复制别的内容把它清掉。")
    /**
     * Says the phrase is untouched when deriving the key fails, so recovery elsewhere still works.
     */
    val walletExportFailed: String get() = t(
        "No se ha podido derivar la clave secreta de esta cartera. Tus fondos no corren peligro por esto: la semilla de 12 palabras sigue intacta y sirve igual para recuperarla en otro monedero.",
        "The secret key for this wallet could not be derived. Your funds are not at risk because of this: the 12-word phrase is untouched and works just as well to recover it in another wallet.",
        "Impossible de dériver la clé secrète de ce portefeuille. Vos fonds ne courent aucun risque de ce fait : la phrase de 12 mots est intacte et permet tout autant de le récupérer dans une autre application.",
        "无法导出此钱包的私钥。你的资金不会因此受到影响：12 个助记词完好无损，同样可以在其他钱包中恢复。")
    /**
     * Copy button for the receive descriptor, matching walletExportReceiveLabel.
     */
    val walletExportCopyReceive: String get() = t("Copiar recepción", "Copy receive", "Copier réception", "复制接收")
    /**
     * Copy button for the change descriptor, matching walletExportChangeLabel.
     */
    val walletExportCopyChange: String get() = t("Copiar cambio", "Copy change", "Copier change", "复制找零")

    // ---- Promo screen -----------------------------------------------------

    val promoTitle: String get() = t("Promo", "Promo", "Promo", "积分奖励")
    /**
     * Says points turn into bitcoin that can be withdrawn.
     */
    val promoIntro: String get() = t(
        "Gana puntos usando Dicra normalmente. Se convierten en bitcoin real que puedes retirar a tu propia cartera.",
        "Earn points just by using Dicra normally. They convert into real bitcoin you can withdraw to your own wallet.",
        "Gagnez des points en utilisant Dicra normalement. Ils se convertissent en vrais bitcoins que vous pouvez retirer vers votre portefeuille.",
        "正常使用 Dicra 即可赚取积分，积分可兑换成真实比特币，提现到你自己的钱包。")
    /**
     * Uppercase label in three languages.
     */
    val promoPointsLabel: String get() = t("PUNTOS", "POINTS", "POINTS", "积分")
    /**
     * Label for the value equivalent of the points.
     */
    val promoEuroLabel: String get() = t("Equivalente", "Equivalent", "Équivalent", "等值")
    /**
     * today and cap are inserted as plain Ints. For example, today = 40 and cap = 100 gives Today:
     * 40 of 100 points; nothing clamps today to cap.
     */
    fun promoDailyProgress(today: Int, cap: Int): String = t(
        "Hoy: $today de $cap puntos",
        "Today: $today of $cap points",
        "Aujourd'hui : $today sur $cap points",
        "今日：$today / $cap 积分")
    /**
     * Holds the same four texts as promoEarnTitle further down, as a separate entry.
     */
    val promoEarnRulesTitle: String get() = t(
        "Cómo se ganan puntos",
        "How to earn points",
        "Comment gagner des points",
        "如何赚取积分")
    /**
     * One row of the earning list. None of these rows states a point value.
     */
    val promoEarnContact: String get() = t(
        "Añadir un contacto nuevo", "Add a new contact",
        "Ajouter un nouveau contact", "添加新联系人")
    /**
     * Earning row for creating a group.
     */
    val promoEarnGroup: String get() = t(
        "Crear un grupo", "Create a group", "Créer un groupe", "创建群组")
    /**
     * Earning row for sending any kind of message.
     */
    val promoEarnMessage: String get() = t(
        "Enviar un mensaje (texto, foto, audio…)",
        "Send a message (text, photo, audio…)",
        "Envoyer un message (texte, photo, audio…)",
        "发送一条消息（文字、图片、语音…）")
    /**
     * Earning row for updating the app.
     */
    val promoEarnUpdate: String get() = t("Actualizar la app", "Update the app",
        "Mettre à jour l'app", "更新应用")
    /**
     * Earning row for media, separate from the generic message row.
     */
    val promoEarnMedia: String get() = t(
        "Enviar una foto o un vídeo", "Send a photo or video",
        "Envoyer une photo ou une vidéo", "发送照片或视频")
    /**
     * Earning row for posting a story; it names the stories section by its literal title.
     */
    val promoEarnStory: String get() = t(
        "Publicar una historia en Hoy", "Post a story in Today",
        "Publier une story dans Aujourd'hui", "在「今天」发布动态")
    /**
     * Earning row for opening a news story.
     */
    val promoEarnNews: String get() = t(
        "Abrir una noticia", "Open a news story",
        "Ouvrir une actualité", "打开一条新闻")
    /**
     * Earning row for sharing the app. shareEvbevan holds the same four texts.
     */
    val promoEarnShare: String get() = t("Compartir Dicra", "Share Dicra",
        "Partager Dicra", "分享 Dicra")
    /**
     * Earning row for being added as a contact, the passive counterpart of promoEarnContact.
     */
    val promoEarnFriend: String get() = t(
        "Que te añadan como contacto", "Get added as a contact",
        "Être ajouté comme contact", "被添加为联系人")
    /**
     * Earning row for making a call.
     */
    val promoEarnCall: String get() = t(
        "Hacer una llamada", "Make a call", "Passer un appel", "拨打一次通话")

    /**
     * Withdraw wording, which goes with the hand-reviewed flow in promoWithdrawDialogBody;
     * promoRedeemButton goes with the automatic flow.
     */
    val promoWithdrawButton: String get() = t(
        "Retirar premio", "Withdraw reward", "Retirer la récompense", "提现奖励")
    /**
     * Redeem wording, used with promoRedeemDialogBody, where the transfer goes out within minutes.
     */
    val promoRedeemButton: String get() = t(
        "Canjear premio", "Redeem reward", "Échanger la récompense", "兑换奖励")
    /**
     * Holds the same four texts as promoRedeemButton, as a separate entry.
     */
    val promoRedeemDialogTitle: String get() = t(
        "Canjear premio", "Redeem reward", "Échanger la récompense", "兑换奖励")
    /**
     * amount is inserted as given, already formatted by the caller. The text says points are
     * deducted on confirmation and the transfer goes out within minutes.
     */
    fun promoRedeemDialogBody(amount: String): String = t(
        "Vas a canjear $amount en bitcoin a tu cartera. El envío no es instantáneo: sale en los próximos minutos. Tus puntos se descuentan al confirmar.",
        "You're about to redeem $amount in bitcoin to your wallet. The transfer isn't instant: it goes out within the next few minutes. Your points are deducted once you confirm.",
        "Vous allez échanger $amount en bitcoin vers votre portefeuille. Le virement n'est pas instantané : il part dans les prochaines minutes. Vos points sont déduits à la confirmation.",
        "你即将把 $amount 兑换成比特币转入你的钱包。转账不是即时的：会在几分钟内发出。确认后将扣除相应积分。")
    /**
     * Short confirm label for the redeem dialog.
     */
    val promoRedeemConfirm: String get() = t("Canjear", "Redeem", "Échanger", "兑换")
    /**
     * Title after redeeming.
     */
    val promoRedeemedTitle: String get() = t(
        "Premio canjeado", "Reward redeemed", "Récompense échangée", "奖励已兑换")

    // ---- Automatic payout -------------------------------------------------
    // Tells the user where they stand and what happens automatically.

    val promoAutoTitle: String get() = t(
        "Cobro automático", "Automatic payout", "Versement automatique", "自动提现")
    /**
     * minAmount is a preformatted string and missing an Int. For example, minAmount = 2 € and
     * missing = 120 ends with 120 points to go in English; nothing here checks that missing is
     * positive.
     */
    fun promoAutoWaiting(minAmount: String, missing: Int): String = t(
        "Al llegar a $minAmount el premio se envía SOLO a tu cartera Bitcoin, sin que tengas que hacer nada. Te faltan $missing puntos.",
        "Once you reach $minAmount the reward is sent to your Bitcoin wallet automatically — you don't have to do anything. $missing points to go.",
        "Une fois $minAmount atteint, la récompense est envoyée automatiquement vers votre portefeuille Bitcoin, sans rien faire. Il vous manque $missing points.",
        "达到 $minAmount 后，奖励会自动发送到你的比特币钱包，无需任何操作。还差 $missing 积分。")
    /**
     * State once the minimum is reached and the automatic transfer is expected within minutes.
     */
    val promoAutoSoon: String get() = t(
        "Ya llegas al mínimo: el envío a tu cartera Bitcoin se hará solo en unos minutos.",
        "You've reached the minimum: the transfer to your Bitcoin wallet will happen automatically in a few minutes.",
        "Vous avez atteint le minimum : le virement vers votre portefeuille Bitcoin se fera automatiquement dans quelques minutes.",
        "你已达到最低额度：转账到你的比特币钱包会在几分钟内自动完成。")
    /**
     * Names a daily maximum of 2 € as literal text. promoWithdrawDailyCapped and promoLimitDesc
     * repeat the figure separately, with the euro sign placed per language.
     */
    val promoAutoPaidToday: String get() = t(
        "Hoy ya se ha enviado tu premio (máximo 2 € al día). Si te sobran puntos, se enviarán solos mañana.",
        "Today's reward has already been sent (max €2 per day). Any points left over will be sent automatically tomorrow.",
        "La récompense du jour a déjà été envoyée (2 € maximum par jour). Les points restants seront envoyés automatiquement demain.",
        "今天的奖励已经发送（每天最多 2 欧元）。剩余积分明天会自动发送。")
    /**
     * Title after an automatic payout.
     */
    val promoAutoPaidTitle: String get() = t(
        "Premio enviado", "Reward sent", "Récompense envoyée", "奖励已发送")

    /**
     * Heading over promoOfficialDesc.
     */
    val promoOfficialTitle: String get() = t(
        "Quién paga los premios", "Who pays the rewards",
        "Qui paie les récompenses", "谁支付奖励")
    /**
     * Names the official nodes inside the text. The same list appears in promoNotOfficialPopupBody
     * and promoNotOfficialBalanceNote, each written by hand.
     */
    val promoOfficialDesc: String get() = t(
        "Los premios los paga Dicra desde sus nodos oficiales (nodemax, node1 y node2). Un nodo que se aloje otra persona no reparte premios: puedes usarlo para chatear igual, pero tus puntos solo cuentan y se cobran en un nodo oficial.",
        "Rewards are paid by Dicra from its official nodes (nodemax, node1 and node2). A node someone else hosts doesn't hand out rewards: you can still use it to chat, but your points only count and get paid on an official node.",
        "Les récompenses sont payées par Dicra depuis ses nœuds officiels (nodemax, node1 et node2). Un nœud hébergé par quelqu'un d'autre ne distribue pas de récompenses : vous pouvez l'utiliser pour discuter, mais vos points ne comptent et ne sont versés que sur un nœud officiel.",
        "奖励由 Dicra 从其官方节点（nodemax、node1 和 node2）支付。他人自建的节点不发放奖励：你仍然可以用它聊天，但积分只在官方节点上计算和发放。")
    // Popup for when the user's node is NOT official: tells them their points
    // won't be paid and how to start earning.
    val promoNotOfficialPopupTitle: String get() = t(
        "⚠️ Atención", "⚠️ Warning", "⚠️ Attention", "⚠️ 注意")
    /**
     * Three paragraphs separated by \n\n. The menu path at the end is literal text and is not
     * built from tabNetwork.
     */
    val promoNotOfficialPopupBody: String get() = t(
        "No estás conectado a un nodo oficial de Dicra.\n\nNo recibirás premios ni puntos por tus acciones: los puntos solo se acumulan y se pagan en los nodos oficiales (nodemax, node1 y node2).\n\nAñade uno en Red → Nodos para empezar a ganar.",
        "You're not connected to an official Dicra node.\n\nYou won't receive rewards or points for your actions: points only accrue and get paid on the official nodes (nodemax, node1 and node2).\n\nAdd one under Network → Nodes to start earning.",
        "Vous n'êtes pas connecté à un nœud officiel Dicra.\n\nVous ne recevrez ni récompenses ni points pour vos actions : les points ne se cumulent et ne sont versés que sur les nœuds officiels (nodemax, node1 et node2).\n\nAjoutez-en un dans Réseau → Nœuds pour commencer à gagner.",
        "你没有连接到 Dicra 官方节点。\n\n你的操作不会获得奖励或积分：积分只在官方节点（nodemax、node1 和 node2）上累积和发放。\n\n请在「网络 → 节点」中添加一个以开始赚取。")
    /**
     * Warning for points already held on an unofficial node, with the same literal menu path.
     */
    val promoNotOfficialWarn: String get() = t(
        "⚠️ Tus puntos están en un nodo que no es oficial de Dicra, así que NO se pagarán. Quita ese nodo en Red → Nodos y vuelve a entrar aquí para empezar a acumular en uno oficial.",
        "⚠️ Your points are on a node that isn't an official Dicra one, so they will NOT be paid. Remove that node under Network → Nodes and come back here to start accruing on an official one.",
        "⚠️ Vos points sont sur un nœud qui n'est pas officiel Dicra, ils ne seront donc PAS versés. Retirez ce nœud dans Réseau → Nœuds et revenez ici pour cumuler sur un nœud officiel.",
        "⚠️ 你的积分位于非 Dicra 官方节点上，因此不会发放。请在「网络 → 节点」中移除该节点，然后返回此处，在官方节点上重新累积。")
    /**
     * minAmount is inserted as given, for example Available from 2 €.
     */
    fun promoWithdrawMinNote(minAmount: String): String = t(
        "Disponible a partir de $minAmount",
        "Available from $minAmount",
        "Disponible à partir de $minAmount",
        "满 $minAmount 起可提现")
    /**
     * Holds the same four texts as promoWithdrawButton, as a separate entry.
     */
    val promoWithdrawDialogTitle: String get() = t(
        "Retirar premio", "Withdraw reward", "Retirer la récompense", "提现奖励")


    // --- Withdrawal of points to the Bitcoin wallet. Each request is reviewed by hand.

    fun promoWithdrawDialogBody(amount: String) = t(
        "Vas a solicitar el retiro de $amount en bitcoin a tu cartera. Esto NO es instantáneo: el equipo de Velmora revisa cada solicitud a mano y te lo envía en los próximos días. Tus puntos se pondrán a cero al confirmar.",
        "You're about to request a withdrawal of $amount in bitcoin to your wallet. This is NOT instant: the Velmora team reviews each request by hand and sends it within the next few days. Your points will reset to zero once confirmed.",
        "Vous allez demander le retrait de $amount en bitcoin vers votre portefeuille. Ce n'est PAS instantané : l'équipe Velmora examine chaque demande manuellement et l'envoie dans les prochains jours. Vos points seront remis à zéro une fois confirmé.",
        "你即将申请提现 $amount 比特币到你的钱包。这不是即时到账：Velmora 团队会人工审核每一笔申请，并在几天内发送。确认后你的积分将清零。"
    )
    /**
     * Confirm label for the hand-reviewed flow, worded as a request rather than a transfer.
     */
    val promoWithdrawConfirm get() = t(
        "Solicitar retiro", "Request withdrawal", "Demander le retrait", "申请提现"
    )
    /**
     * Gives a timing of days, matching promoWithdrawDialogBody and unlike the minutes stated for
     * redeeming.
     */
    val promoWithdrawRegistered get() = t(
        "Solicitud registrada. Verás el ingreso en tu cartera Bitcoin en los próximos días.",
        "Request registered. You'll see the deposit in your Bitcoin wallet within the next few days.",
        "Demande enregistrée. Vous verrez le dépôt dans votre portefeuille Bitcoin dans les prochains jours.",
        "申请已登记。几天内你会在比特币钱包中看到到账。"
    )

    // --- Withdrawal history and the status of each withdrawal -------------

    val promoHistoryTitle get() = t(
        "Historial de retiros", "Withdrawal history", "Historique des retraits", "提现记录")
    /**
     * Empty state of the withdrawal history.
     */
    val promoHistoryEmpty get() = t(
        "Aún no has retirado ningún premio.",
        "You haven't withdrawn any rewards yet.",
        "Vous n'avez encore retiré aucune récompense.",
        "你还没有提现过任何奖励。")
    /**
     * One of three withdrawal states: pending, paid and failed.
     */
    val promoHistoryStatusPending get() = t(
        "Pendiente de envío", "Pending payout", "En attente d'envoi", "待发放")
    /**
     * Paid state; the text is the same as several other sent labels, kept as separate entries.
     */
    val promoHistoryStatusPaid get() = t(
        "Enviado", "Sent", "Envoyé", "已发送")
    /**
     * Failed state of a withdrawal.
     */
    val promoHistoryStatusFailed get() = t(
        "No se pudo enviar", "Couldn't be sent", "Échec de l'envoi", "发送失败")

    // --- Withdrawal errors ------------------------------------------------

    val promoWithdrawNotEligible get() = t(
        "Aún no llegas al mínimo para retirar.",
        "You haven't reached the minimum to withdraw yet.",
        "Vous n'avez pas encore atteint le minimum pour retirer.",
        "尚未达到可提现的最低额度。")
    /**
     * About a shared budget for everyone being used up; promoWithdrawDailyCapped is about this
     * user's own daily limit.
     */
    val promoWithdrawCapped get() = t(
        "Hoy ya se ha repartido todo el presupuesto de premios. Tus puntos siguen ahí — inténtalo de nuevo mañana.",
        "Today's whole reward budget has already been given out. Your points are still there — try again tomorrow.",
        "Tout le budget de récompenses du jour a déjà été distribué. Vos points sont toujours là — réessayez demain.",
        "今日的奖励预算已经发完。你的积分还在——明天再试试。")
    /**
     * About this user's own 2 € daily maximum, repeated as literal text.
     */
    val promoWithdrawDailyCapped get() = t(
        "Ya has retirado el máximo de hoy (2 €). El resto de tus puntos sigue ahí — podrás retirarlo mañana.",
        "You've already withdrawn today's maximum (€2). The rest of your points are still there — you can withdraw them tomorrow.",
        "Vous avez déjà retiré le maximum du jour (2 €). Le reste de vos points est toujours là — vous pourrez le retirer demain.",
        "你今天已提现达到上限（2 欧元）。剩余积分仍然保留——明天可以继续提现。")
    /**
     * Connection failure, with the same reassurance that the points remain.
     */
    val promoWithdrawError get() = t(
        "No se pudo conectar para procesar el retiro. Tus puntos siguen ahí — inténtalo de nuevo en un momento.",
        "Couldn't connect to process the withdrawal. Your points are still there — try again in a moment.",
        "Impossible de se connecter pour traiter le retrait. Vos points sont toujours là — réessayez dans un instant.",
        "无法连接以处理提现。你的积分还在——请稍后再试。")

    // --- Explanation of the daily limits on earning and withdrawing points -
    // They explain why less is withdrawn than is accumulated and that nothing
    // is lost.

    val promoLimitTitle get() = t(
        "Límite de seguridad", "Security limit", "Limite de sécurité", "安全限制")
    /**
     * States two daily limits as literal figures: 3 € of earnings and 2 € of withdrawals. For
     * example, earning 3 € worth in a day allows 2 € out that day and the remaining 1 € on a
     * following day.
     */
    val promoLimitDesc get() = t(
        "Por seguridad, cada persona puede ganar como máximo 3 € equivalentes al día, y retirar como máximo 2 € al día. Nada se pierde: los puntos de más no suman hasta el día siguiente, y el saldo que supere los 2 € de retiro se paga en los días siguientes.",
        "For security, each person can earn a maximum of €3 equivalent per day, and withdraw a maximum of €2 per day. Nothing is lost: extra points stop counting until the next day, and any balance above the €2 withdrawal limit is paid out on the following days.",
        "Par sécurité, chaque personne peut gagner au maximum 3 € équivalents par jour, et retirer au maximum 2 € par jour. Rien n'est perdu : les points en trop cessent de compter jusqu'au lendemain, et le solde dépassant la limite de retrait de 2 € est versé les jours suivants.",
        "出于安全考虑，每人每天最多可赚取相当于 3 欧元的积分，每天最多可提现 2 欧元。一切都不会丢失：多余的积分当天不再累计，超过 2 欧元提现额度的余额会在接下来的几天内发放。"
    )

    // Encouraging phrase chosen from seed; the same index in all
    // four languages.
    fun promoCongrats(seed: Int): String {
        // Five phrases per language. Index i must mean the same phrase in every list, so entries
        // are added or removed at the same position in all four.
        val es = listOf("¡Genial! 🎉", "¡Sigue así! 👏", "¡Bien hecho!", "¡Un paso más cerca!", "¡Estupendo!")
        // English list, in the same order as es.
        val en = listOf("Nice! 🎉", "Keep it up! 👏", "Well done!", "One step closer!", "Awesome!")
        // French list, in the same order as es.
        val fr = listOf("Génial ! 🎉", "Continuez ! 👏", "Bien joué !", "Un pas de plus !", "Superbe !")
        // Chinese list, in the same order as es.
        val zh = listOf("太棒了！🎉", "继续加油！👏", "做得好！", "又近了一步！", "真不错！")
        // Remainder first, then abs: seed % 5 lies in -4..4, so abs gives 0..4 and cannot
        // overflow, even for Int.MIN_VALUE. For example, seed = 7 gives 2, which is Well done!,
        // and seed = -7 gives -2 and then 2, the same phrase.
        val i = Math.abs(seed % es.size)
        // All four lists are indexed before t chooses, and i is bounded by es.size alone, so any
        // shorter list throws IndexOutOfBoundsException even when its language is not the one
        // selected.
        return t(es[i], en[i], fr[i], zh[i])
    }

    // --- Hide the Crypto section -------------------------------------------

    val hideCryptoToggle get() = t(
        "Ocultar sección Crypto", "Hide Crypto section", "Masquer la section Crypto", "隐藏加密板块")

    /**
     * Says the tab is hidden by default; that default is not set here.
     */
    val hideCryptoDesc get() = t(
        "Quita la pestaña de la cartera cripto de la barra inferior. Oculta por defecto.",
        "Removes the crypto wallet tab from the bottom bar. Hidden by default.",
        "Retire l'onglet du portefeuille crypto de la barre du bas. Masqué par défaut.",
        "从底部栏移除加密钱包标签页。默认隐藏。")

    // --- Nearby / Proximity: toggles and texts of the screen -------------

    val enableNearbyToggle get() = t(
        "Activar Nearby",
        "Enable Nearby",
        "Activer Nearby",
        "启用附近")

    /**
     * Says Nearby is off by default, starts the Bluetooth mesh when turned on and stops it fully
     * when turned off.
     */
    val enableNearbyDesc get() = t(
        "Nearby está apagado por defecto. Actívalo para que aparezca su pestaña y arranque la malla Bluetooth (escuchar, anunciarse; gasta más batería). Al desactivarlo se detiene por completo.",
        "Nearby is off by default. Turn it on to show its tab and start the Bluetooth mesh (listening, advertising; uses more battery). Turning it off stops it completely.",
        "Nearby est désactivé par défaut. Activez-le pour afficher son onglet et démarrer le maillage Bluetooth (écoute, diffusion ; consomme plus de batterie). Le désactiver l'arrête complètement.",
        "“附近”默认关闭。开启后会显示其标签页并启动蓝牙网络（监听、广播；更耗电）。关闭即完全停止。")

    /**
     * Toggle for listening in the background. proximityBackgroundDesc gives its cost.
     */
    val proximityBackgroundToggle get() = t(
        "Recibir Proximidad en segundo plano",
        "Receive Nearby in the background",
        "Recevoir Proximité en arrière-plan",
        "在后台接收「附近」消息")

    /**
     * Says listening continues with the tab closed or the screen locked, at some battery cost.
     */
    val proximityBackgroundDesc get() = t(
        "Sigue escuchando la malla Bluetooth aunque no tengas la pestaña Proximidad abierta o la pantalla esté bloqueada. Consume algo más de batería.",
        "Keeps listening on the Bluetooth mesh even without the Nearby tab open or with the screen locked. Uses a bit more battery.",
        "Continue d'écouter le maillage Bluetooth même sans l'onglet Proximité ouvert ou avec l'écran verrouillé. Consomme un peu plus de batterie.",
        "即使没有打开「附近」标签页或屏幕已锁定，也会继续监听蓝牙网络。会多耗一点电量。")

    /**
     * Says the room reaches only nearby phones, with messages relayed from one phone to the next.
     */
    val proximityIntro get() = t(
        "Sala pública cifrada y sin servidor ni internet: solo la ven los móviles relativamente cerca por Bluetooth, retransmitida de uno a otro.",
        "Encrypted public room with no server and no internet: only phones relatively nearby over Bluetooth see it, relayed from one to the next.",
        "Salon public chiffré, sans serveur ni internet : seuls les téléphones Bluetooth relativement proches le voient, relayé de l'un à l'autre.",
        "无服务器、无需联网的加密公共聊天室：只有相对靠近的蓝牙手机能看到，逐个转发。")

    /**
     * Button that opens the two explanations below.
     */
    val proximityInfoButton get() = t("Cómo funciona", "How it works", "Comment ça marche", "工作原理")

    /**
     * Title of the explanation dialog; it names the section with the same word as tabProximity in
     * each language.
     */
    val proximityInfoTitle get() = t(
        "Cómo funciona Proximidad", "How Nearby works", "Comment fonctionne Proximité", "「附近」的工作原理")

    /**
     * Says public-room messages hop several devices and never use the internet or a server.
     */
    val proximityInfoRoom get() = t(
        "Sala pública: lo que escribas lo cifra tu móvil y viaja de Bluetooth en Bluetooth hasta los móviles que estén relativamente cerca (no solo tu vecino inmediato: se retransmite varios saltos). Nunca pasa por internet ni por ningún servidor.",
        "Public room: what you write is encrypted on your phone and hops from Bluetooth to Bluetooth to phones that are relatively nearby (not just your immediate neighbor — it's relayed several hops). It never goes over the internet or through any server.",
        "Salon public : ce que vous écrivez est chiffré sur votre téléphone et transite de Bluetooth en Bluetooth jusqu'aux téléphones relativement proches (pas seulement votre voisin immédiat : c'est relayé sur plusieurs sauts). Cela ne passe jamais par internet ni par un serveur.",
        "公共聊天室：你写的内容会在手机上加密，通过蓝牙一跳一跳地传给相对靠近的手机（不仅是最近的邻居——会经过多次转发），完全不经过互联网或任何服务器。")

    /**
     * Quotes the neighbours list title in lowercase in each language, and says a private message
     * fails to arrive once the other person is out of range.
     */
    val proximityInfoPrivate get() = t(
        "Mensaje privado: toca \"vecinos cerca\" y elige a alguien para escribirle solo a él. Va cifrado igual que la sala, directo entre los dos dispositivos por la misma malla Bluetooth, también sin pasar por internet — si esa persona se aleja, el mensaje no llega.",
        "Private message: tap \"nearby neighbors\" and pick someone to write to just them. It's encrypted the same way as the room, straight between the two devices over the same Bluetooth mesh, also without going over the internet — if that person moves out of range, the message doesn't arrive.",
        "Message privé : touchez « voisins à proximité » et choisissez quelqu'un à qui écrire seul. C'est chiffré comme le salon, directement entre les deux appareils via le même maillage Bluetooth, également sans passer par internet — si cette personne s'éloigne, le message n'arrive pas.",
        "私信：点击「附近的邻居」，选择一个人单独发消息。加密方式与聊天室相同，通过同一蓝牙网络直接在两台设备间传输，同样不经过互联网——如果对方离开范围，消息就无法送达。")

    /**
     * Shown while no neighbour has been found yet.
     */
    val proximitySearching get() = t(
        "Buscando vecinos…", "Looking for neighbors…", "Recherche de voisins…", "正在搜索附近设备…")

    /**
     * n is inserted with one form for every count. English and French have no noun after nearby.
     */
    fun proximityLinked(n: Int) = t(
        "Conectado a $n vecinos cerca",
        "Connected to $n nearby",
        "Connecté à $n à proximité",
        "已连接 $n 个附近设备")

    /**
     * Empty state of the public room.
     */
    val proximityEmpty get() = t(
        "Nadie ha escrito aún por aquí.",
        "No one has posted here yet.",
        "Personne n'a encore écrit ici.",
        "这里还没有人发言。")

    /**
     * Input hint for the public room.
     */
    val proximityInputHint get() = t(
        "Mensaje a quien esté cerca…",
        "Message to whoever's nearby…",
        "Message à qui est à proximité…",
        "给附近的人发消息…")

    /**
     * Says location permission is needed only on older phones, alongside Bluetooth.
     */
    val proximityPermissionNeeded get() = t(
        "Proximidad necesita permiso de Bluetooth (y ubicación en móviles más antiguos) para buscar vecinos.",
        "Nearby needs Bluetooth permission (and location on older phones) to look for neighbors.",
        "Proximité a besoin de l'autorisation Bluetooth (et de localisation sur les téléphones plus anciens) pour chercher des voisins.",
        "「附近」需要蓝牙权限（旧手机还需要定位权限）才能搜索附近设备。")

    /**
     * Button that asks for the permission just explained.
     */
    val proximityGrantPermission get() = t(
        "Conceder permiso", "Grant permission", "Autoriser", "授予权限")

    /**
     * Shorter counterpart of proximityLinked, with the same n.
     */
    fun proximityViewNeighbors(n: Int) = t(
        "$n vecinos",
        "$n nearby",
        "$n à proximité",
        "$n 个附近设备")

    // Title of the neighbours list.

    val proximityNeighborsTitle get() = t(
        "Vecinos cerca", "Nearby neighbors", "Voisins à proximité", "附近的邻居")


    /**
     * Action for opening a private chat with a neighbour.
     */
    val proximityMessagePrivately: String
        get() = t(
            "Enviar mensaje privado",
            "Send a private message",
            "Envoyer un message privé",
            "发送私信"
        )

    /**
     * A middle dot separates the two halves in every language.
     */
    val proximityPrivateChatSubtitle: String
        get() = t(
            "Cifrado y directo por Bluetooth · sin internet, solo si estáis cerca",
            "Encrypted, direct over Bluetooth · no internet, only while nearby",
            "Chiffré, direct par Bluetooth · sans internet, seulement à proximité",
            "蓝牙点对点加密 · 无需联网，仅在附近时可用"
        )

    /**
     * Empty private chat; repeats that delivery depends on being in mesh range.
     */
    val proximityPrivateChatEmpty: String
        get() = t(
            "Escribe el primer mensaje. Solo llega si sigue dentro del alcance de la malla — esto no pasa por internet.",
            "Write the first message. It only arrives if they're still within mesh range — this doesn't go over the internet.",
            "Écris le premier message. Il n'arrive que si la personne est encore à portée du maillage — ça ne passe pas par internet.",
            "发送第一条消息。只有对方仍在网络范围内才能收到——这不经过互联网。"
        )

    /**
     * Says messages written while out of range arrive only when both phones are near each other
     * again.
     */
    val proximityPrivateChatOutOfRange: String
        get() = t(
            "Fuera de alcance ahora mismo — lo que escribas no llegará hasta que volváis a estar cerca.",
            "Out of range right now — anything you send won't arrive until you're both nearby again.",
            "Hors de portée en ce moment — ce que tu écris n'arrivera que lorsque vous serez de nouveau à proximité.",
            "目前不在范围内——发送的内容要等你们再次靠近时才能送达。"
        )

    /**
     * Button label for the list of saved private chats.
     */
    val proximityChatsListButton: String
        get() = t("Mensajes privados guardados", "Saved private messages", "Messages privés enregistrés", "已保存的私信")

    /**
     * Title of that list; it names the section by literal text.
     */
    val proximityChatsListTitle: String
        get() = t("Mensajes privados de Proximidad", "Nearby private messages", "Messages privés de Proximité", "「附近」私信")

    /**
     * Refers to the neighbours list by literal text in each language, which has to be edited by
     * hand if that title changes.
     */
    val proximityChatsListEmpty: String
        get() = t(
            "Aún no has hablado en privado con nadie por Proximidad. Toca a un vecino en \"vecinos cerca\" para empezar.",
            "You haven't sent anyone a private Nearby message yet. Tap a neighbor under \"nearby\" to start.",
            "Tu n'as encore parlé en privé avec personne via Proximité. Touche un voisin dans « à proximité » pour commencer.",
            "你还没有通过「附近」和任何人私聊过。点击「附近的邻居」中的一位即可开始。"
        )

    /**
     * Marker for a neighbour in range right now.
     */
    val proximityNearbyNow: String
        get() = t("Cerca ahora", "Nearby now", "À proximité maintenant", "现在就在附近")

    /**
     * Prompt shown over the QR scanner when adding a contact.
     */
    val scanPrompt: String
        get() = t(
            "Escanea el QR de identidad de tu contacto",
            "Scan your contact's identity QR",
            "Scannez le QR d'identité de votre contact",
            "扫描联系人的身份二维码"
        )
    /**
     * Starts with a round bullet in every language, as connecting does.
     */
    val online: String
        get() = t("● en linea", "● online", "● en ligne", "● 在线")

    /**
     * Lowercase state shown in a one-to-one chat.
     */
    val typingNow: String get() = t("escribiendo…", "typing…", "écrit…", "正在输入…")
    /**
     * Lowercase recording state; the word audio appears in every Latin-script text.
     */
    val recordingNow: String get() = t("grabando audio…", "recording audio…", "enregistre un audio…", "正在录音…")
    /**
     * name is inserted once; for example, B gives B is typing….
     */
    fun groupTypingOne(name: String): String = t("$name está escribiendo…", "$name is typing…", "$name écrit…", "$name 正在输入…")
    /**
     * Names no one; groupTypingOne is the form that takes a name.
     */
    val groupTypingMany: String get() = t("Varias personas escribiendo…", "Several people typing…", "Plusieurs personnes écrivent…", "多人正在输入…")

    /**
     * Holds the same four texts as you2, as a separate entry.
     */
    val you: String get() = t("Tú", "You", "Vous", "你")
    /**
     * Pairs with readLess to expand and collapse long messages.
     */
    val readMore: String get() = t("Leer más…", "Read more…", "Lire la suite…", "阅读更多…")
    /**
     * Collapse counterpart of readMore.
     */
    val readLess: String get() = t("Leer menos", "Read less", "Réduire", "收起")
    /**
     * The parentheses are part of the text in every language, full-width in Chinese.
     */
    val replyUnavailable: String get() = t("(mensaje no disponible)", "(message unavailable)", "(message indisponible)", "（消息不可用）")

    /**
     * Generic attach action. attach and sendFile are separate entries.
     */
    val attachFile: String get() = t("Adjuntar archivo", "Attach file", "Joindre un fichier", "附加文件")
    /**
     * Starts with an emoji. Documents go through this option rather than the photo one.
     */
    val sendDocuments: String get() = t("🗒️ Enviar documentos", "🗒️ Send documents", "🗒️ Envoyer des documents", "🗒️ 发送文件")
    /**
     * Photo or video option from the gallery.
     */
    val sendPhotoVideo: String get() = t("🖼️ Enviar fotografía o vídeo", "🖼️ Send photo or video", "🖼️ Envoyer une photo ou vidéo", "🖼️ 发送照片或视频")
    /**
     * Option for recording a new video.
     */
    val takeVideo: String get() = t("📹 Grabar un vídeo", "📹 Take a video", "📹 Enregistrer une vidéo", "📹 录制视频")
    /**
     * Flash media can be viewed once, as flashTapToView says.
     */
    val sendFlashPhoto: String get() = t("🕑 Enviar Flash (foto o vídeo)", "🕑 Send Flash (photo or video)", "🕑 Envoyer un Flash (photo ou vidéo)", "🕑 发送闪图（照片或视频）")
    /**
     * Label for a flash photo.
     */
    val flashPhoto: String get() = t("Foto Flash", "Flash photo", "Photo Flash", "闪照")
    /**
     * Label for a flash video.
     */
    val flashVideo: String get() = t("Vídeo Flash", "Flash video", "Vidéo Flash", "闪视频")
    /**
     * The same word in three languages.
     */
    val flashMedia: String get() = t("Flash", "Flash", "Flash", "闪图")
    /**
     * Says a flash can be viewed only once.
     */
    val flashTapToView: String get() = t("🕑 Flash · toca para ver una vez", "🕑 Flash · tap to view once", "🕑 Flash · touchez pour voir une fois", "🕑 闪图 · 点击查看一次")
    /**
     * State after viewing.
     */
    val flashViewedLabel: String get() = t("🕑 Flash visto", "🕑 Flash viewed", "🕑 Flash vu", "🕑 闪图已查看")
    /**
     * Message shown on trying to open a flash again.
     */
    val flashAlreadyViewed: String get() = t("Este Flash ya se ha visto.", "This Flash has already been viewed.", "Ce Flash a déjà été vu.", "此闪图已被查看。")
    /**
     * The 25 MB figure is literal here; fileTooBigMb below takes the limit as a parameter instead.
     */
    val fileTooBig: String get() = t("El archivo supera el límite de 25 MB.", "The file exceeds the 25 MB limit.", "Le fichier dépasse la limite de 25 Mo.", "文件超过 25 MB 限制。")
    /**
     * mb is inserted as an Int. For example, mb = 10 gives That file is too big (max 10 MB with
     * this contact); French writes Mo.
     */
    fun fileTooBigMb(mb: Int): String = t(
        "El archivo es demasiado grande (máximo $mb MB con este contacto)",
        "That file is too big (max $mb MB with this contact)",
        "Ce fichier est trop volumineux (max $mb Mo avec ce contact)",
        "文件太大（与此联系人最多 $mb MB）"
    )
    /**
     * Says files over 25 MB go straight between phones with no node in between, so the other
     * person needs the phone on and the app open.
     */
    val bigFileNeedsPeerOnline: String
        get() = t(
            "Un archivo de más de 25 MB va directo de móvil a móvil, sin pasar por ningún nodo: hace falta que la otra persona tenga el teléfono encendido y la app abierta. Inténtalo cuando esté disponible.",
            "A file over 25 MB goes straight from phone to phone, through no node at all: the other person needs their phone on and the app open. Try again when they're available.",
            "Un fichier de plus de 25 Mo va directement d'un téléphone à l'autre, sans passer par un nœud : il faut que l'autre personne ait son téléphone allumé et l'app ouverte. Réessayez quand elle sera disponible.",
            "超过 25 MB 的文件会直接在两台手机之间传输，不经过任何节点：需要对方开着手机并打开应用。等对方在线时再试。"
        )
    /**
     * Failure to read a file picked for sending.
     */
    val couldNotReadFile: String get() = t("No se pudo leer el archivo.", "Could not read the file.", "Impossible de lire le fichier.", "无法读取文件。")
    /**
     * Progress state while a file is sent.
     */
    val sendingFile: String get() = t("Enviando archivo…", "Sending file…", "Envoi du fichier…", "正在发送文件…")

    /**
     * Title of the per-message menu.
     */
    val messageOptionsTitle: String get() = t("Opciones del mensaje", "Message options", "Options du message", "消息选项")
    /**
     * Holds the same four texts as promoEarnShare, as a separate entry.
     */
    val shareEvbevan: String get() = t("Compartir Dicra", "Share Dicra", "Partager Dicra", "分享 Dicra")

    /**
     * Title of the picker; a11yStickerPicker is its spoken label.
     */
    val stickerPickerTitle: String get() = t("GIFs y stickers", "GIFs and stickers", "GIFs et stickers", "GIF 和贴纸")
    /**
     * Tab label, the same in es, en and fr.
     */
    val stickerTabGifs: String get() = t("GIFs", "GIFs", "GIFs", "GIF")
    /**
     * Tab label, the same in es, en and fr.
     */
    val stickerTabStickers: String get() = t("Stickers", "Stickers", "Stickers", "贴纸")
    /**
     * Search hint.
     */
    val stickerSearchHint: String get() = t("Buscar…", "Search…", "Rechercher…", "搜索…")
    /**
     * Same Latin-script texts as noResults, as a separate entry.
     */
    val stickerEmpty: String get() = t("Sin resultados", "No results", "Aucun résultat", "没有结果")
    /**
     * Tells the user that a tap retries.
     */
    val stickerErrorRetry: String get() = t("No se pudo cargar. Toca para reintentar.", "Couldn't load. Tap to retry.", "Échec du chargement. Touchez pour réessayer.", "加载失败，点击重试。")
    /**
     * Send failure. stickerError is the separate load failure.
     */
    val stickerSendFailed: String get() = t("No se pudo enviar el GIF/sticker.", "Couldn't send the GIF/sticker.", "Impossible d'envoyer le GIF/sticker.", "GIF/贴纸发送失败。")

    /**
     * Menu label. addContact is a separate entry with other wording.
     */
    val newContact: String get() = t("Nuevo contacto", "New contact", "Nouveau contact", "新联系人")
    /**
     * Menu label for a new group.
     */
    val newGroup: String get() = t("Nuevo grupo", "New group", "Nouveau groupe", "新群组")
    /**
     * Title of the creation screen.
     */
    val createGroupTitle: String get() = t("Crear grupo", "Create group", "Créer un groupe", "创建群组")
    /**
     * Name field label.
     */
    val groupNameLabel: String get() = t("Nombre del grupo", "Group name", "Nom du groupe", "群组名称")
    /**
     * Member selection heading.
     */
    val selectMembers: String get() = t("Elige los integrantes", "Choose members", "Choisissez les membres", "选择成员")
    /**
     * Generic create button; pollCreate holds the same four texts.
     */
    val create: String get() = t("Crear", "Create", "Créer", "创建")
    /**
     * Shown when a group is started with no contacts to choose from.
     */
    val noContactsForGroup: String get() = t("Añade contactos antes de crear un grupo.", "Add contacts before creating a group.", "Ajoutez des contacts avant de créer un groupe.", "创建群组前请先添加联系人。")
    /**
     * n is inserted with one form for every count.
     */
    fun groupMembers(n: Int): String = t("$n integrantes", "$n members", "$n membres", "$n 名成员")
    /**
     * Role label. groupCreator further down is a separate, higher role.
     */
    val groupAdmin: String get() = t("Administrador", "Admin", "Administrateur", "管理员")
    /**
     * Marker for a group member already in the address book.
     */
    val inYourContacts: String get() = t("En tus contactos", "In your contacts", "Dans vos contacts", "已在联系人中")

    /**
     * Starts with a chart emoji, as pinPreviewPoll does.
     */
    val createPoll: String get() = t("📊 Crear encuesta", "📊 Create poll", "📊 Créer un sondage", "📊 创建投票")
    /**
     * Uppercase tag in the Latin-script languages.
     */
    val pollLabel: String get() = t("ENCUESTA", "POLL", "SONDAGE", "投票")
    /**
     * Field label for the question.
     */
    val pollQuestion: String get() = t("Pregunta", "Question", "Question", "问题")
    /**
     * n is shown as given, so numbering is up to the caller; for example, n = 1 gives Option 1.
     */
    fun pollOptionN(n: Int): String = t("Opción $n", "Option $n", "Option $n", "选项 $n")
    /**
     * Adds another option field.
     */
    val pollAddOption: String get() = t("Añadir opción", "Add option", "Ajouter une option", "添加选项")
    /**
     * Holds the same four texts as create, as a separate entry.
     */
    val pollCreate: String get() = t("Crear", "Create", "Créer", "创建")
    /**
     * Chooses among three forms: 0 gives No votes yet, 1 gives 1 vote and any other value,
     * negative ones included, gives n votes.
     */
    fun pollVotesCount(n: Int): String = when (n) {
        // The zero case avoids writing 0 votes.
        0 -> t("Sin votos todavía", "No votes yet", "Aucun vote", "暂无投票")
        // The singular is literal text rather than an inserted n.
        1 -> t("1 voto", "1 vote", "1 vote", "1 票")
        else -> t("$n votos", "$n votes", "$n votes", "$n 票")
    }
    /**
     * Preview label for a poll. pollLabel is the uppercase form.
     */
    val pollPreview: String get() = t("Encuesta", "Poll", "Sondage", "投票")

    /**
     * Dialog title for renaming a group.
     */
    val renameGroupTitle: String get() = t("Renombrar grupo", "Rename group", "Renommer le groupe", "重命名群组")
    /**
     * Action for adding members.
     */
    val addMembers: String get() = t("Añadir integrantes", "Add members", "Ajouter des membres", "添加成员")
    /**
     * Action for removing a member.
     */
    val removeFromGroup: String get() = t("Expulsar del grupo", "Remove from group", "Expulser du groupe", "移出群组")
    /**
     * leaveGroupConfirm gives its effect.
     */
    val leaveGroupAction: String get() = t("Salir del grupo", "Leave group", "Quitter le groupe", "退出群组")
    /**
     * deleteGroupConfirm gives its wider effect.
     */
    val deleteGroupAction: String get() = t("Eliminar grupo", "Delete group", "Supprimer le groupe", "删除群组")
    /**
     * Leaving removes the group from this device only.
     */
    val leaveGroupConfirm: String get() = t(
        "Saldrás del grupo y se borrará de este dispositivo.",
        "You will leave the group and it will be removed from this device.",
        "Vous quitterez le groupe et il sera supprimé de cet appareil.",
        "你将退出群组，且它会从本设备删除。"
    )
    /**
     * Deleting removes the group for every member, not only here.
     */
    val deleteGroupConfirm: String get() = t(
        "Se eliminará el grupo para todos sus integrantes.",
        "The group will be deleted for all its members.",
        "Le groupe sera supprimé pour tous ses membres.",
        "该群组将对所有成员删除。"
    )
    /**
     * Heading of the member list.
     */
    val groupMembersTitle: String get() = t("Integrantes", "Members", "Membres", "成员")

    /**
     * Action for changing the group picture.
     */
    val changeGroupPhoto: String get() = t("Cambiar imagen del grupo", "Change group photo", "Changer la photo du groupe", "更改群组头像")
    /**
     * Short add label, the same word used by inviteAdd.
     */
    val addToContacts: String get() = t("Añadir", "Add", "Ajouter", "添加")
    /**
     * Holds the same four texts as you, as a separate entry.
     */
    val you2: String get() = t("Tú", "You", "Vous", "你")

    /**
     * Dialog title before opening a direct chat.
     */
    val openDirectChatTitle: String get() = t("Abrir conversación", "Open conversation", "Ouvrir la conversation", "打开对话")
    /**
     * name is inserted once; the text warns that the person is added to contacts.
     */
    fun openDirectChatDesc(name: String): String = t(
        "¿Abrir un chat directo con $name? Se añadirá a tus contactos.",
        "Open a direct chat with $name? They will be added to your contacts.",
        "Ouvrir une discussion directe avec $name ? Cette personne sera ajoutée à vos contacts.",
        "与 $name 开启私聊？对方将被加入你的联系人。"
    )
    /**
     * Confirm button for that dialog.
     */
    val openChatAction: String get() = t("Abrir chat", "Open chat", "Ouvrir le chat", "打开聊天")

    /**
     * Section title for the timer setting.
     */
    val disappearingTitle: String get() = t("Mensajes temporales", "Disappearing messages", "Messages éphémères", "阅后即焚消息")
    /**
     * Says messages delete on both devices after the chosen time.
     */
    val disappearingDesc: String get() = t(
        "Los mensajes que envíes en este chat se borrarán solos al cumplirse el tiempo elegido, tanto en tu dispositivo como en el del destinatario.",
        "Messages you send in this chat will delete themselves after the chosen time, on both your device and the recipient's.",
        "Les messages que vous envoyez dans cette discussion s'effaceront d'eux-mêmes après le délai choisi, sur votre appareil et sur celui du destinataire.",
        "你在此聊天中发送的消息将在所选时间后自动删除，在你和对方的设备上都会删除。"
    )
    /**
     * The off state; the other choices are one hour, one day and one week.
     */
    val disappearingOff: String get() = t("Desactivados", "Off", "Désactivés", "关闭")
    /**
     * Timer choice of one hour.
     */
    val disappearing1h: String get() = t("1 hora", "1 hour", "1 heure", "1 小时")
    /**
     * Timer choice of one day.
     */
    val disappearing1d: String get() = t("1 día", "1 day", "1 jour", "1 天")


    /**
     * Timer choice of one week.
     */
    val disappearing7d: String get() = t("1 semana","1 week","1 semaine","1 周")
    /**
     * Limits the promise of disappearingDesc: an older app on the recipient's side keeps the
     * message.
     */
    val disappearingOldAppNote: String get() = t(
        "Nota: si el destinatario usa una versión antigua, el mensaje no se autodestruirá en su dispositivo.",
        "Note: if the recipient uses an old version, the message won't self-destruct on their device.",
        "Remarque : si le destinataire utilise une ancienne version, le message ne s'autodétruira pas sur son appareil.",
        "注意：如果对方使用旧版本，消息不会在其设备上自动销毁。")

    // ---- Contact profile: technical details shown in the contact info page ----
    val contactInfoTitle: String get() = t("Ficha del contacto","Contact details","Fiche du contact","联系人信息")
    /**
     * Label in the contact details, followed by a value from the caller.
     */
    val appVersionLabel: String get() = t("Versión de la app","App version","Version de l'app","应用版本")
    /**
     * Label followed by a time or a state such as onlineNow.
     */
    val lastSeenLabel: String get() = t("Última conexión","Last seen","Dernière connexion","最后在线")
    /**
     * A separate entry from online and a11yOnline, with its own wording.
     */
    val onlineNow: String get() = t("En línea ahora","Online now","En ligne","当前在线")
    /**
     * Pending state while presence is checked.
     */
    val checkingPresence: String get() = t("Comprobando…","Checking…","Vérification…","检查中…")
    /**
     * Fallback value when a detail is not known.
     */
    val unknownValue: String get() = t("Desconocido","Unknown","Inconnu","未知")
    /**
     * Holds the same four texts as verifyFingerprint, as a separate entry.
     */
    val verifyFingerprintAction: String get() = t("Verificar huella","Verify fingerprint","Vérifier l'empreinte","验证指纹")

    // ---- Per-message actions ----
    val editMessage: String get() = t("Editar","Edit","Modifier","编辑")
    /**
     * Banner shown while a message is being edited.
     */
    val editingLabel: String get() = t("Editando mensaje","Editing message","Modification du message","正在编辑消息")
    /**
     * Lowercase tag in every Latin-script language.
     */
    val editedTag: String get() = t("editado","edited","modifié","已编辑")
    /**
     * Action for forwarding a message.
     */
    val forwardMessage: String get() = t("Reenviar","Forward","Transférer","转发")
    /**
     * Action for copying a message.
     */
    val copyMessage: String get() = t("Copiar","Copy","Copier","复制")
    /**
     * Toast text after copying.
     */
    val copied: String get() = t("Copiado al portapapeles","Copied to clipboard","Copié dans le presse-papiers","已复制到剪贴板")
    /**
     * Action for opening a link.
     */
    val openLink: String get() = t("Abrir enlace","Open link","Ouvrir le lien","打开链接")
    /**
     * Action for copying a link.
     */
    val copyLink: String get() = t("Copiar enlace","Copy link","Copier le lien","复制链接")
    /**
     * Same Spanish word as the start of a11yReply, which is a separate entry.
     */
    val replyAction: String get() = t("Responder","Reply","Répondre","回复")
    // Message info screen
    val messageInfoTitle: String get() = t("Info del mensaje","Message info","Infos du message","消息信息")
    /**
     * The Chinese labels in this group name a time, while the other languages name a state.
     */
    val sentLabel: String get() = t("Enviado","Sent","Envoyé","发送时间")
    /**
     * Delivery row of the message info screen.
     */
    val deliveredInfoLabel: String get() = t("Entregado","Delivered","Livré","送达时间")
    /**
     * Read row of the message info screen.
     */
    val readInfoLabel: String get() = t("Leído","Read","Lu","已读时间")
    /**
     * Row for voice notes only.
     */
    val listenedInfoLabel: String get() = t("Escuchado","Listened","Écouté","已听时间")
    /**
     * Group variant, followed by a list of members.
     */
    val readByLabel: String get() = t("Leído por","Read by","Lu par","已读成员")
    /**
     * Group variant for voice notes.
     */
    val playedByLabel: String get() = t("Escuchado por","Listened by","Écouté par","已听成员")
    /**
     * Shown when the group list is empty.
     */
    val nobodyYet: String get() = t("Todavía nadie","No one yet","Personne pour l'instant","暂无人")
    /**
     * Shown when a one-to-one time is missing.
     */
    val notYet: String get() = t("Todavía no","Not yet","Pas encore","尚未")

    // Clear conversation (local only)
    val clearChatAction: String get() = t("Vaciar conversación","Clear conversation","Vider la conversation","清空对话")
    /**
     * Says deletion happens on this device only.
     */
    val clearChatConfirm: String get() = t(
        "Se borrarán todos los mensajes de esta conversación, solo en este dispositivo.",
        "All messages in this conversation will be deleted, on this device only.",
        "Tous les messages de cette conversation seront supprimés, uniquement sur cet appareil.",
        "将删除此对话的所有消息（仅在本设备上）。")

    // Search inside a chat
    val searchInChat: String get() = t("Buscar en este chat","Search in this chat","Rechercher dans cette discussion","在此聊天中搜索")

    // Forward to contact(s)
    val forwardToTitle: String get() = t("Reenviar a…","Forward to…","Transférer à…","转发给…")
    /**
     * Tag on a forwarded message.
     */
    val forwarded: String get() = t("Reenviado","Forwarded","Transféré","已转发")

    // Search (in-chat)
    val search: String get() = t("Buscar","Search","Rechercher","搜索")

    /**
     * Search hint. search is the shorter label.
     */
    val searchHint: String get() = t("Buscar en mensajes","Search messages","Rechercher dans les messages","搜索消息")
    /**
     * Same Latin-script texts as stickerEmpty, as a separate entry.
     */
    val noResults: String get() = t("Sin resultados","No results","Aucun résultat","无结果")

    /**
     * Action for verifying by scanning the contact's QR.
     */
    val verifyByQr: String get() = t("Verificar escaneando su QR","Verify by scanning their QR","Vérifier en scannant son QR","扫描对方二维码验证")
    /**
     * name is inserted after a check mark.
     */
    fun contactVerifiedOk(name: String): String = t("✓ $name verificado","✓ $name verified","✓ $name vérifié","✓ 已验证 $name")
    /**
     * Shown when a scanned QR does not match the stored keys; it names impersonation or
     * interception as possible causes.
     */
    val keyMismatchAlert: String get() = t("⚠️ ¡Las claves NO coinciden! Este QR no corresponde a este contacto: podría no ser quien crees o haber un intento de interceptación.","⚠️ Keys do NOT match! This QR doesn't belong to this contact: they may not be who you think, or there was an interception attempt.","⚠️ Les clés ne correspondent PAS ! Ce QR n'appartient pas à ce contact : possible usurpation ou interception.","⚠️ 密钥不匹配！此二维码与该联系人不符：对方可能并非本人，或存在拦截企图。")
    /** Warning when a verified contact with the same name already has a different identity. */
    val possibleReinstall: String get() = t("⚠️ Ya tienes un contacto verificado con este nombre y otra identidad. Podría haber reinstalado la app; verifica su huella.","⚠️ You already have a verified contact with this name and a different identity. They may have reinstalled the app; verify their fingerprint.","⚠️ Vous avez déjà un contact vérifié avec ce nom et une autre identité. Il a peut-être réinstallé l'app ; vérifiez son empreinte.","⚠️ 你已有一个同名但身份不同的已验证联系人。对方可能重装了应用；请验证其指纹。")

    /** Group admin guard. */
    val onlyAdminManages: String get() = t("Solo el administrador puede gestionar el grupo.","Only the admin can manage the group.","Seul l'administrateur peut gérer le groupe.","只有管理员可以管理群组。")

    /** Forward a contact card. */
    val forwardContactMenu: String get() = t("Reenviar contacto","Forward contact","Transférer le contact","转发联系人")
    /**
     * Title of the picker for a forwarded card.
     */
    val forwardContactToTitle: String get() = t("Reenviar contacto a…","Forward contact to…","Transférer le contact à…","将联系人转发给…")
    /**
     * Label on a received card.
     */
    val contactCardLabel: String get() = t("Tarjeta de contacto","Contact card","Carte de contact","联系人名片")
    /**
     * Action on a card.
     */
    val addToMyContacts: String get() = t("Añadir a mis contactos","Add to my contacts","Ajouter à mes contacts","添加到我的联系人")
    /**
     * State of a card whose contact is already known.
     */
    val alreadyInContacts: String get() = t("Ya está en tus contactos","Already in your contacts","Déjà dans vos contacts","已在你的联系人中")
    /**
     * name is inserted once.
     */
    fun contactSentTo(name: String): String = t("Contacto reenviado a $name","Contact forwarded to $name","Contact transféré à $name","已将联系人转发给 $name")

    /** Nudge ("zumbido"). */
    val nudge: String get() = t("Enviar un toque","Send a nudge","Envoyer un wizz","发送提醒")
    /**
     * Menu label with the siren emoji.
     */
    val criticalAlertMenu: String get() = t("🚨 Alerta crítica","🚨 Critical alert","🚨 Alerte critique","🚨 紧急警报")
    /**
     * Uppercase form of criticalAlertMenu, with the same emoji.
     */
    val criticalAlertText: String get() = t("🚨 ALERTA CRÍTICA","🚨 CRITICAL ALERT","🚨 ALERTE CRITIQUE","🚨 紧急警报")
    /**
     * Title for the attached location.
     */
    val criticalLocationTitle: String get() = t("Mi ubicación","My location","Ma position","我的位置")
    /**
     * Confirmation after sending an alert.
     */
    val criticalAlertSent: String get() = t("Alerta crítica enviada","Critical alert sent","Alerte critique envoyée","已发送紧急警报")
    /**
     * Says the alert sends the current location and rings even in silent mode; dndDesc describes
     * the receiving side's opt-out.
     */
    val criticalConfirmText: String get() = t(
        "La alerta crítica enviará tu ubicación actual y hará vibrar y sonar el teléfono de esta persona (aunque lo tenga en silencio). Úsala solo en situaciones importantes. ¿Enviar?",
        "The critical alert will send your current location and make this person's phone vibrate and ring (even in silent mode). Use it only for important situations. Send?",
        "L'alerte critique enverra votre position actuelle et fera vibrer et sonner le téléphone de cette personne (même en mode silencieux). À utiliser uniquement en cas d'urgence. Envoyer ?",
        "紧急警报会发送你的当前位置，并让对方的手机震动并响铃（即使处于静音）。仅在重要情况下使用。要发送吗？")
    /**
     * Confirm button for the alert.
     */
    val criticalConfirmSend: String get() = t("Enviar alerta","Send alert","Envoyer l'alerte","发送警报")
    /**
     * name is inserted after a waving-hand emoji.
     */
    fun nudgeSent(name: String): String = t("👋 Toque enviado a $name","👋 Nudge sent to $name","👋 Wizz envoyé à $name","👋 已向 $name 发送提醒")
    /**
     * Group variant, with no name.
     */
    val nudgeSentGroup: String get() = t("👋 Toque enviado al grupo","👋 Nudge sent to the group","👋 Wizz envoyé au groupe","👋 已向群组发送提醒")
    /**
     * name is inserted after the emoji.
     */
    fun nudgeReceived(name: String): String = t("👋 $name te ha dado un toque","👋 $name nudged you","👋 $name vous a envoyé un wizz","👋 $name 提醒了你")
    /**
     * name is inserted after a phone emoji.
     */
    fun nudgeCallingNotif(name: String): String = t("📞 $name te está llamando","📞 $name is calling you","📞 $name vous appelle","📞 $name 正在呼叫你")
    /**
     * Log entry for a sent nudge, worded as a wave.
     */
    val nudgeLogSent: String get() = t("Has saludado","You waved","Vous avez fait signe","你打了招呼")
    /**
     * A null, empty or whitespace-only name gives the anonymous form, as in btcSentLogIn.
     */
    fun nudgeLogReceived(name: String?): String =
        if (!name.isNullOrBlank()) t("$name te ha saludado","$name waved at you","$name vous a fait signe","$name 向你打招呼")
        else t("Te han saludado","You were waved at","On vous a fait signe","对方向你打招呼")

    /** Share → pick a contact to send the shared content to. */
    val shareChooseContact: String get() = t("Elige un contacto para enviarle:","Choose a contact to send to:","Choisissez un contact pour envoyer :","选择要发送的联系人：")

    /** Passphrase-encrypted backup (safe to store OUTSIDE the device). */
    val backupExport: String get() = t("Copia de seguridad cifrada","Encrypted backup","Sauvegarde chiffrée","加密备份")
    /**
     * Says the file is unreadable without the passphrase and should be kept off the phone.
     */
    val backupExportDesc: String get() = t(
        "Guarda tu identidad, contactos, grupos e historial en un archivo cifrado con una frase de contraseña. Sin la frase, el archivo es ilegible. Guárdalo fuera de este teléfono.",
        "Saves your identity, contacts, groups and history to a file encrypted with a passphrase. Without it, the file is unreadable. Keep it somewhere outside this phone.",
        "Enregistre votre identité, contacts, groupes et historique dans un fichier chiffré par une phrase secrète. Sans elle, le fichier est illisible. Conservez-le hors de ce téléphone.",
        "将你的身份、联系人、群组和记录保存为用口令加密的文件。没有口令无法读取。请保存在本机之外。")
    /**
     * Warns that the backup contains the wallet words, so the file plus the passphrase is enough
     * to spend the funds.
     */
    val backupIncludesWallet: String get() = t(
        "⚠️ La copia incluye TAMBIÉN las 12 palabras de tu cartera cripto (Bitcoin, Ethereum, Solana…): restaurarla recupera tus fondos, pero quien consiga el archivo Y la frase puede gastarlos. Usa una frase larga.",
        "⚠️ The backup ALSO contains your crypto wallet's 12 words (Bitcoin, Ethereum, Solana…): restoring it recovers your funds, but anyone with the file AND the passphrase can spend them. Use a long passphrase.",
        "⚠️ La sauvegarde contient AUSSI les 12 mots de votre portefeuille crypto (Bitcoin, Ethereum, Solana…) : la restaurer récupère vos fonds, mais quiconque obtient le fichier ET la phrase peut les dépenser. Utilisez une phrase longue.",
        "⚠️ 备份还包含你加密钱包的 12 个助记词（比特币、以太坊、Solana…）：恢复即可找回资金，但同时拿到文件和口令的人也能动用这些资金。请使用较长的口令。")
    /**
     * Shown after a restore that included a wallet; it names the tab by literal text.
     */
    val backupWalletRestored: String get() = t(
        "Copia restaurada. Incluía tu cartera cripto: revísala en la pestaña Crypto.",
        "Backup restored. It included your crypto wallet: check the Crypto tab.",
        "Sauvegarde restaurée. Elle contenait votre portefeuille crypto : voyez l'onglet Crypto.",
        "备份已恢复。其中包含你的加密钱包：请查看 Crypto 标签页。")
    /**
     * Passphrase field for the manual backup.
     */
    val backupPassLabel: String get() = t("Frase de contraseña","Passphrase","Phrase secrète","口令")
    /**
     * Repeat field, paired with backupPassMismatch.
     */
    val backupPassRepeat: String get() = t("Repite la frase","Repeat the passphrase","Répétez la phrase","重复口令")
    /**
     * States a six-character minimum as literal text.
     */
    val backupPassShort: String get() = t("Mínimo 6 caracteres","At least 6 characters","Au moins 6 caractères","至少 6 个字符")
    /**
     * Shown when the two entries differ.
     */
    val backupPassMismatch: String get() = t("Las frases no coinciden","Passphrases do not match","Les phrases ne correspondent pas","两次输入不一致")
    /**
     * Success toast for the backup.
     */
    val backupSaved: String get() = t("Copia de seguridad guardada","Backup saved","Sauvegarde enregistrée","备份已保存")
    /**
     * Action for importing a backup.
     */
    val backupImport: String get() = t("Importar copia de seguridad","Import backup","Importer une sauvegarde","导入备份")
    /**
     * Bare action label. restore above is a separate entry.
     */
    val backupRestore: String get() = t("Restaurar","Restore","Restaurer","恢复")


    /**
     * One text for both a wrong passphrase and a damaged file, since the caller does not tell them
     * apart.
     */
    val backupWrongPass: String get() = t(
        "Frase incorrecta o archivo dañado.", "Wrong passphrase or corrupted file.",
        "Phrase incorrecte ou fichier corrompu.", "口令错误或文件已损坏。"
    )
    /**
     * For a file that is not a backup at all, as opposed to backupWrongPass.
     */
    val backupInvalid: String get() = t(
        "El archivo no es una copia de Dicra válida.", "The file is not a valid Dicra backup.",
        "Ce fichier n'est pas une sauvegarde Dicra valide.", "该文件不是有效的 Dicra 备份。"
    )

    /**
     * Generic export button.
     */
    val exportAction: String get() = t("Exportar", "Export", "Exporter", "导出")
    /**
     * Generic busy state.
     */
    val working: String get() = t("Procesando…", "Working…", "Traitement…", "处理中…")
    /**
     * Composer option with a camera emoji.
     */
    val takePhoto: String get() = t("📷 Hacer una foto", "📷 Take a photo", "📷 Prendre une photo", "📷 拍照")
    /**
     * Shown when camera permission is refused.
     */
    val cameraDenied: String get() = t("Permiso de cámara denegado",
        "Camera permission denied", "Permission caméra refusée", "相机权限被拒绝")
    /**
     * Composer option with a pin emoji.
     */
    val sendLocation: String get() = t("📍 Enviar ubicación",
        "📍 Send location", "📍 Envoyer ma position", "📍 发送位置")
    /**
     * Progress while the location is fetched.
     */
    val gettingLocation: String get() = t("Obteniendo ubicación…",
        "Getting location…", "Obtention de la position…", "正在获取位置…")
    /**
     * Failure to get a location.
     */
    val locationUnavailable: String get() = t("No se pudo obtener la ubicación",
        "Could not get your location", "Impossible d'obtenir la position", "无法获取位置")
    /**
     * Shown when location permission is refused.
     */
    val locationDenied: String get() = t("Permiso de ubicación denegado",
        "Location permission denied", "Permission de localisation refusée", "位置权限被拒绝")
    /**
     * Text sent with a location, starting with a pin emoji.
     */
    val myLocationText: String get() = t("📍 Mi ubicación",
        "📍 My location", "📍 Ma position", "📍 我的位置")

    // === News ===
    val tabNews: String get() = t("Noticias", "News", "Actus", "新闻")
    /**
     * Two lines split by \n, naming two causes: the node's news cache is off or there is no
     * connection.
     */
    val newsUnavailable: String
        get() = t(
            "No hay noticias disponibles.\nTu nodo no tiene la caché de noticias activada o no hay conexión.",
            "No news available.\nYour node has the news cache disabled or you are offline.",
            "Pas d'actualités disponibles.\nVotre nœud n'a pas le cache d'actus activé ou vous êtes hors ligne.",
            "暂无新闻。\n你的节点未启用新闻缓存或当前离线。"
        )
    /**
     * Two lines split by \n; says retries continue until the news loads.
     */
    val newsRetrying: String
        get() = t(
            "Reintentando…\nSeguimos probando hasta que carguen.",
            "Retrying…\nWe'll keep trying until they load.",
            "Nouvel essai…\nOn continue jusqu'à ce qu'elles se chargent.",
            "正在重试…\n我们会一直尝试直到加载成功。"
        )
    /**
     * Says the node fetches the news, so news sites do not see the user's IP.
     */
    val newsPrivacyNote: String
        get() = t(
            "Las descarga tu nodo: los medios nunca ven tu IP. Tocar un titular abre el enlace en el navegador.",
            "Fetched by your node: news sites never see your IP. Tapping a headline opens it in your browser.",
            "Téléchargées par votre nœud : les médias ne voient jamais votre IP. Toucher un titre l'ouvre dans le navigateur.",
            "由你的节点获取：媒体永远看不到你的 IP。点击标题在浏览器中打开。"
        )
    /**
     * Edition labels name the news language, not the interface language; each entry gives its
     * edition's name in the current lang.
     */
    val newsLangEs: String get() = t("Versión española", "Spanish edition", "Édition espagnole", "西班牙语版")
    /**
     * Label for the English edition.
     */
    val newsLangEn: String get() = t("Versión inglesa", "English edition", "Édition anglaise", "英语版")
    /**
     * Label for the French edition.
     */
    val newsLangFr: String get() = t("Versión francesa", "French edition", "Édition française", "法语版")
    /**
     * Label for the Chinese edition.
     */
    val newsLangZh: String get() = t("Versión china", "Chinese edition", "Édition chinoise", "中文版")
    /**
     * Action for sharing a news story.
     */
    val newsShare: String get() = t("Compartir noticia", "Share story", "Partager l'article", "分享新闻")

    // Warning when opening an external link: in mainland China the national firewall could
    // restrict or block access, and the attempt could be logged by the operator.
    val gfwWarnTitle: String get() = t("Aviso", "Warning", "Avertissement", "访问提示")
    /**
     * The Chinese text speaks of local network limits without naming a place, unlike the other
     * three languages.
     */
    val gfwWarnText: String
        get() = t(
            "Si te encuentras en territorio de China continental, el cortafuegos nacional podría restringir o bloquear el acceso a este enlace, y el intento de acceso podría quedar registrado por tu operador.",
            "If you are in mainland China, the national firewall may restrict or block access to this link, and the attempt may be logged by your carrier.",
            "Si vous êtes en Chine continentale, le pare-feu national peut restreindre ou bloquer l'accès à ce lien, et la tentative peut être enregistrée par votre opérateur.",
            "由于当地的网络限制，此链接可能无法访问或访问受限，访问尝试也可能被运营商记录。"
        )
    /**
     * Button for going ahead past that warning.
     */
    val openAnyway: String get() = t("Abrir igualmente", "Open anyway", "Ouvrir quand même", "仍要打开")
    /**
     * Offers browsing inside the app. readerLoading and readerFailed cover that view's states.
     */
    val browseWithEvbevan: String get() = t(
        "Navegar usando Dicra", "Browse with Dicra",
        "Naviguer avec Dicra", "用 Dicra 浏览"
    )
    /**
     * Loading state of that view.
     */
    val readerLoading: String get() = t("Cargando de forma segura…",
        "Loading securely…", "Chargement sécurisé…", "正在安全加载…")
    /**
     * Failure state of that view; retry is the paired action.
     */
    val readerFailed: String get() = t("No se pudo cargar la página",
        "Could not load the page", "Impossible de charger la page", "无法加载页面")
    /**
     * Generic retry label, separate from walletHistoryRetry and migrateRetry.
     */
    val retry: String get() = t("Reintentar", "Retry", "Réessayer", "重试")

    // === Recovery from a storage failure ===
    // The saved data could not be decrypted: nothing is deleted unless the user
    // decides so (retry or start from scratch).
    val storageErrTitle: String get() = t("No se han podido leer tus datos",
        "Your data could not be read", "Vos données n'ont pas pu être lues", "无法读取你的数据")
    /**
     * Says nothing was deleted and that starting over does erase, and mentions a .vsb backup for
     * restoring afterwards.
     */
    val storageErrText: String get() = t(
        "Tus datos guardados están en el teléfono pero no se han podido descifrar. No se ha " +
        "borrado nada. Puedes reintentar (a veces es un fallo pasajero al arrancar) o empezar " +
        "de cero, lo que SÍ borrará identidad, contactos e historial. Si tienes una copia de " +
        "seguridad .vsb podrás restaurarla después.",
        "Your saved data is on the phone but could not be decrypted. Nothing has been deleted. " +
        "You can retry (this is sometimes a temporary failure at startup) or start over, which " +
        "WILL erase your identity, contacts and history. If you have a .vsb backup you can " +
        "restore it afterwards.",
        "Vos données enregistrées sont sur le téléphone mais n'ont pas pu être déchiffrées. Rien " +
        "n'a été supprimé. Vous pouvez réessayer (c'est parfois une panne passagère au démarrage) " +
        "ou repartir de zéro, ce qui effacera identité, contacts et historique. Avec une " +
        "sauvegarde .vsb vous pourrez la restaurer.",
        "你保存的数据仍在手机上，但无法解密。没有任何内容被删除。你可以重试（有时只是启动时的临时故障），" +
        "或者重新开始，这将会删除身份、联系人和聊天记录。如果你有 .vsb 备份，之后可以恢复。"
    )
    /**
     * Label that says in brackets that it erases.
     */
    val storageStartOver: String get() = t("Empezar de cero (borra)",
        "Start over (erases)", "Repartir de zéro (efface)", "重新开始（会删除）")
    /**
     * Final confirmation, saying the step cannot be undone.
     */
    val storageStartOverConfirm: String get() = t(
        "¿Seguro? Se borrarán tu identidad, tus contactos y todo el historial de este dispositivo. " +
        "Esto no se puede deshacer.",
        "Are you sure? Your identity, contacts and all history on this device will be erased. " +
        "This cannot be undone.",
        "Sûr ? Votre identité, vos contacts et tout l'historique de cet appareil seront effacés. " +
        "Action irréversible.",
        "确定吗？本设备上的身份、联系人和全部聊天记录都将被删除，且无法撤销。"
    )

    /**
     * Same Latin-script texts as walletSent and a11ySent, as separate entries.
     */
    val sent: String get() = t("Enviado", "Sent", "Envoyé", "已发送")

    // === Preference 'Hide News section' ===
    val hideNewsToggle: String get() = t("Ocultar sección Noticias",
        "Hide the News section", "Masquer la section Actus", "隐藏“新闻”栏目")
    /**
     * Says only the tab disappears.
     */
    val hideNewsDesc: String get() = t(
        "Quita la pestaña de noticias de la barra inferior.",
        "Removes the news tab from the bottom bar.",
        "Retire l'onglet actus de la barre inférieure.",
        "从底栏移除新闻标签页。"
    )

    // === Preference 'Hide Today section' (stories) ===
    val hideTodayToggle: String get() = t("Ocultar sección Hoy",
        "Hide the Today section", "Masquer la section Aujourd'hui", "隐藏“今天”栏目")
    /**
     * Says stories keep arriving while only the section is hidden.
     */
    val hideTodayDesc: String get() = t(
        "Quita la pestaña de historias de la barra inferior. Las historias se siguen recibiendo; solo se oculta la sección.",
        "Removes the stories tab from the bottom bar. Stories are still received; only the section is hidden.",
        "Retire l'onglet stories de la barre inférieure. Les stories sont toujours reçues ; seule la section est masquée.",
        "从底栏移除动态标签页。动态仍会接收，只是隐藏栏目。"
    )

    // === Do not disturb (DND) ===
    val dndToggle: String get() = t("No quiero ser molestado",
        "Do not disturb me", "Ne pas me déranger", "请勿打扰")
    /**
     * Lists what is ignored, nudges and the sound of critical alerts, and says messages still
     * arrive.
     */
    val dndDesc: String get() = t(
        "Ignora los toques (👋) y la vibración/sonido de las alertas críticas (🚨). Los mensajes llegan igual.",
        "Ignores nudges (👋) and the vibration/sound of critical alerts (🚨). Messages still arrive.",
        "Ignore les wizz (👋) et la vibration/son des alertes critiques (🚨). Les messages arrivent quand même.",
        "忽略提醒（👋）和紧急警报（🚨）的振动/声音。消息仍会送达。"
    )
    /**
     * Title of the confirmation before disabling.
     */
    val dndConfirmTitle: String get() = t("Desactivar alertas",
        "Disable alerts", "Désactiver les alertes", "停用警报")
    /**
     * Gives the reason to keep alerts: they could save a life.
     */
    val dndConfirmText: String get() = t(
        "Las alertas críticas podrían salvar la vida de alguien. ¿Estás seguro de querer desactivarlas?",
        "Critical alerts could save someone's life. Are you sure you want to disable them?",
        "Les alertes critiques pourraient sauver la vie de quelqu'un. Voulez-vous vraiment les désactiver ?",
        "紧急警报可能挽救某人的生命。确定要停用吗？"
    )
    /**
     * Confirm button for that dialog.
     */
    val disable: String get() = t("Desactivar", "Disable", "Désactiver", "停用")

    // === Wipe by SMS with a password ===
    val smsWipeTitle: String get() = t("Contraseña de borrado por SMS",
        "SMS wipe password", "Mot de passe d'effacement par SMS", "短信擦除密码")
    /**
     * Holds the same four texts as passwordLabel, as a separate entry.
     */
    val smsWipeLabel: String get() = t("Contraseña",
        "Password", "Mot de passe", "密码")
    /**
     * Spells out the trigger format *PASSWORD# DELETE ALL with an example password in each
     * language; the words DELETE ALL stay in English in all four. Says only chats are erased, that
     * leaving the field blank disables the feature and that reading SMS needs a permission.
     */
    val smsWipeDesc: String get() = t(
        "Borrado de emergencia a distancia. Elige una contraseña y, si envías un SMS a " +
        "este móvil con el formato  *CONTRASEÑA# DELETE ALL  (por ejemplo, con la contraseña " +
        "«rojo»: *rojo# DELETE ALL), se borrarán TODOS los chats de este teléfono en cuanto " +
        "llegue. Contactos, grupos, identidad y cartera se conservan: borra el contenido, no " +
        "el dispositivo. Útil si te quitan el móvil o te obligan a desbloquearlo. Deja el campo " +
        "vacío para desactivarlo. Requiere permiso para leer los SMS. Aviso: el SMS disparador " +
        "queda en tu app de Mensajes.",
        "Emergency remote wipe. Pick a password and, if you send an SMS to this phone with the " +
        "format  *PASSWORD# DELETE ALL  (for example, with the password \"red\": *red# DELETE " +
        "ALL), ALL chats on this phone are erased as soon as it arrives. Contacts, groups, " +
        "identity and wallet are kept: it clears the content, not the device. Handy if your " +
        "phone is taken or you are forced to unlock it. Leave the field empty to disable it. " +
        "Requires permission to read SMS. Note: the trigger SMS stays in your Messages app.",
        "Effacement d'urgence à distance. Choisissez un mot de passe et, si vous envoyez un SMS " +
        "à ce téléphone au format  *MOTDEPASSE# DELETE ALL  (par exemple, avec le mot de passe " +
        "« rouge » : *rouge# DELETE ALL), TOUTES les conversations de ce téléphone sont " +
        "effacées dès sa réception. Contacts, groupes, identité et portefeuille sont conservés : " +
        "cela efface le contenu, pas l'appareil. Utile si on vous prend le téléphone ou vous " +
        "force à le déverrouiller. Laissez le champ vide pour désactiver. Nécessite l'autorisation " +
        "de lire les SMS. Note : le SMS déclencheur reste dans votre application Messages.",
        "紧急远程擦除。设置一个密码，如果向此手机发送格式为  *密码# DELETE ALL  的短信（例如密码为「红」：*红# DELETE ALL），" +
        "短信一到达即会擦除此手机上的所有聊天记录。联系人、群组、身份和钱包会保留：它清除的是内容，而非设备。" +
        "当手机被夺走或被迫解锁时很有用。将此字段留空即可停用。需要读取短信的权限。注意：触发短信会留在你的短信应用中。"
    )
    /**
     * Save button, with the same texts as save.
     */
    val smsWipeSave: String get() = t("Guardar", "Save", "Enregistrer", "保存")
    /**
     * Confirmation after saving a password.
     */
    val smsWipeSaved: String get() = t("Contraseña de borrado por SMS guardada.",
        "SMS wipe password saved.", "Mot de passe d'effacement par SMS enregistré.",
        "短信擦除密码已保存。")
    /**
     * Confirmation after clearing it.
     */
    val smsWipeCleared: String get() = t("Borrado por SMS desactivado.",
        "SMS wipe disabled.", "Effacement par SMS désactivé.", "短信擦除已停用。")
    /**
     * Says the feature cannot work without the SMS permission.
     */
    val smsWipeNeedsPermission: String get() = t(
        "Sin permiso para leer los SMS, el borrado por SMS no puede funcionar.",
        "Without permission to read SMS, SMS wipe cannot work.",
        "Sans l'autorisation de lire les SMS, l'effacement par SMS ne peut pas fonctionner.",
        "没有读取短信的权限，短信擦除将无法工作。")

    // === Alerts restricted by the recipient ===
    val nudgeDisabledByPeer: String get() = t(
        "El usuario ha desactivado esta función.", "This user has disabled this feature.",
        "Cet utilisateur a désactivé cette fonction.", "对方已停用此功能。")
    /**
     * Title shown when the recipient has restricted alerts.
     */
    val restrictedAlertTitle: String get() = t("Aviso restringido",
        "Alert restricted", "Avis restreint", "提醒已受限")
    /**
     * Body of that dialog, saying the other person restricted this kind of alert.
     */
    val restrictedAlertBody: String get() = t(
        "Esta persona ha restringido este tipo de avisos.",
        "This person has restricted this type of alert.",
        "Cette personne a restreint ce type d'avis.",
        "对方已限制此类提醒。")

    /**
     * Spanish and Chinese match ok, while English and French differ (Accept here, OK there).
     */
    val accept: String get() = t("Aceptar", "Accept", "Accepter", "确定")


  // ── Self-notes (Saved Messages)
  val selfNotesTitle get() = t("Notas para mí", "Notes to self", "Mes notes", "我的备忘")
  /**
   * Says notes never leave the phone and pass through no node.
   */
  val selfNotesHint get() = t("Solo tú ves esto. No sale de este teléfono: no pasa por ningún nodo.", "Only you see this. It never leaves this phone: it goes through no node.", "Vous seul voyez ceci. Rien ne quitte ce téléphone : aucun nœud n'est utilisé.", "只有你能看到。它不会离开这台手机，也不经过任何节点。")
  /**
   * Empty-state text for self-notes.
   */
  val selfNotesEmpty get() = t("Guarda aquí lo que no quieras perder: notas, enlaces, fotos.", "Keep here whatever you don't want to lose: notes, links, photos.", "Gardez ici ce que vous ne voulez pas perdre : notes, liens, photos.", "把你不想丢的东西放这里：笔记、链接、照片。")

  // ── Chat media browser (media that went through this chat)
  val chatMediaTitle get() = t("Fotos y archivos", "Media and files", "Photos et fichiers", "媒体与文件")
  /**
   * Filter tab for everything.
   */
  val chatMediaAll get() = t("Todo", "All", "Tout", "全部")
  /**
   * Filter tab for photos.
   */
  val chatMediaPhotos get() = t("Fotos", "Photos", "Photos", "照片")
  /**
   * Filter tab for videos.
   */
  val chatMediaVideos get() = t("Vídeos", "Videos", "Vidéos", "视频")
  /**
   * Filter tab for voice notes.
   */
  val chatMediaVoice get() = t("Voz", "Voice", "Voix", "语音")
  /**
   * Filter tab for links.
   */
  val chatMediaLinks get() = t("Enlaces", "Links", "Liens", "链接")
  /**
   * Filter tab for other files.
   */
  val chatMediaDocs get() = t("Archivos", "Files", "Fichiers", "文件")
  /**
   * Empty state of any filter.
   */
  val chatMediaEmpty get() = t("Nada de este tipo en esta conversación.", "Nothing of this kind in this conversation.", "Rien de ce type dans cette conversation.", "此对话中没有这类内容。")

  // ── Per-chat lock (biometric/PIN before opening it)
  val chatLockOn get() = t("Bloquear esta conversación", "Lock this chat", "Verrouiller cette conversation", "锁定此对话")
  /**
   * Opposite action to chatLockOn.
   */
  val chatLockOff get() = t("Quitar el bloqueo", "Unlock this chat", "Retirer le verrou", "解除锁定")
  /**
   * Says a locked chat also hides its content in notifications and in the widget.
   */
  val chatLockDesc get() = t("Pedirá tu huella o PIN al abrirla, y no mostrará el contenido en avisos ni en el widget.", "It will ask for your fingerprint or PIN to open, and won't show content in notifications or the widget.", "Elle demandera votre empreinte ou code pour s'ouvrir, et n'affichera rien dans les notifications ni le widget.", "打开时会要求指纹或 PIN，通知与小组件中也不会显示内容。")
  /**
   * Title of the authentication prompt.
   */
  val chatLockAuthTitle get() = t("Conversación bloqueada", "Locked chat", "Conversation verrouillée", "已锁定的对话")
  /**
   * Subtitle of that prompt.
   */
  val chatLockAuthSub get() = t("Confirma tu identidad para abrirla", "Confirm your identity to open it", "Confirmez votre identité pour l'ouvrir", "确认身份以打开")
  /**
   * Preview replacement for a locked chat, with a lock emoji.
   */
  val chatLockedPreview get() = t("🔒 Mensaje bloqueado", "🔒 Locked message", "🔒 Message verrouillé", "🔒 已锁定的消息")

  // ── Live location
  val liveLocTitle get() = t("Ubicación en vivo", "Live location", "Position en direct", "实时位置")
  /**
   * Duration choice of 15 minutes.
   */
  val liveLoc15 get() = t("15 minutos", "15 minutes", "15 minutes", "15 分钟")
  /**
   * Duration choice of 30 minutes.
   */
  val liveLoc30 get() = t("30 minutos", "30 minutes", "30 minutes", "30 分钟")
  /**
   * Duration choice of one hour.
   */
  val liveLoc60 get() = t("1 hora", "1 hour", "1 heure", "1 小时")
  /**
   * Action for stopping the sharing early.
   */
  val liveLocStop get() = t("Dejar de compartir", "Stop sharing", "Arrêter le partage", "停止共享")
  /**
   * Banner while sharing.
   */
  val liveLocSharing get() = t("Compartiendo tu ubicación", "Sharing your location", "Partage de votre position", "正在共享你的位置")
  /**
   * min is inserted as an Int, for example 5 gives 5 min left.
   */
  fun liveLocLeft(min: Int) = t("Quedan $min min", "$min min left", "Encore $min min", "还剩 $min 分钟")
  /**
   * State after sharing ends.
   */
  val liveLocEnded get() = t("Ubicación en vivo terminada", "Live location ended", "Partage terminé", "实时位置已结束")
  /**
   * Says the position is sent encrypted every minute and that the viewer's own phone downloads the
   * map.
   */
  val liveLocNote get() = t("Tu posición se envía cifrada cada minuto hasta que acabe el tiempo o pulses parar. La descarga del mapa la hace tu móvil, no el suyo.", "Your position is sent encrypted every minute until the time runs out or you stop it. Your phone downloads the map, not theirs.", "Votre position est envoyée chiffrée chaque minute jusqu'à la fin du délai ou l'arrêt. C'est votre téléphone qui télécharge la carte, pas le sien.", "在时间结束或你停止之前，你的位置每分钟加密发送一次。地图由你的手机下载，不是对方的。")

  // ── Groups: roles and invite links
  val groupCreator get() = t("Creador", "Creator", "Créateur", "创建者")
  /**
   * Action available to the creator.
   */
  val groupPromote get() = t("Hacer admin", "Make admin", "Nommer admin", "设为管理员")
  /**
   * Opposite action to groupPromote.
   */
  val groupDemote get() = t("Quitar admin", "Remove admin", "Retirer admin", "取消管理员")
  /**
   * Member marker for those who joined by link.
   */
  val groupViaLink get() = t("Entró por enlace", "Joined via link", "Entré par lien", "通过链接加入")
  /**
   * Sets the role rules: admins add, remove and rename; only the creator appoints and dismisses
   * admins.
   */
  val groupAdminsNote get() = t("Los administradores pueden añadir, quitar y renombrar. Solo el creador puede nombrarlos y destituirlos.", "Admins can add, remove and rename. Only the creator can appoint and dismiss them.", "Les administrateurs peuvent ajouter, retirer et renommer. Seul le créateur peut les nommer et les révoquer.", "管理员可以添加、移除和改名。只有创建者可以任命和撤销管理员。")
  /**
   * Title of the invite screen.
   */
  val groupInviteTitle get() = t("Invitar al grupo", "Invite to group", "Inviter au groupe", "邀请加入群组")
  /**
   * Action for sharing the invite.
   */
  val groupInviteShare get() = t("Compartir invitación", "Share invite", "Partager l'invitation", "分享邀请")
  /**
   * Action for showing the invite as a QR.
   */
  val groupInviteQr get() = t("Mostrar QR", "Show QR", "Afficher le QR", "显示二维码")
  /**
   * States 24 hours as literal text, that the admin decides each join, and that one person can use
   * the invite at a time.
   */
  val groupInviteExplain get() = t("Quien reciba esto te pedirá entrar y tú decides. La invitación caduca en 24 horas y solo la puede usar una persona a la vez.", "Whoever gets this will ask you to join and you decide. The invite expires in 24 hours and only one person can use it at a time.", "Celui qui la reçoit vous demandera d'entrer et vous décidez. L'invitation expire en 24 heures et une seule personne peut l'utiliser à la fois.", "收到邀请的人会向你申请加入，由你决定。邀请 24 小时后失效，且同一时间只能一人使用。")
  /**
   * name and group are both inserted; each language uses its own quotation marks around group.
   */
  fun groupJoinRequest(name: String, group: String) = t("$name quiere entrar en “$group”", "$name wants to join “$group”", "$name souhaite rejoindre « $group »", "$name 想加入「$group」")
  /**
   * Accept action on a join request.
   */
  val groupJoinAccept get() = t("Añadir al grupo", "Add to group", "Ajouter au groupe", "加入群组")
  /**
   * Reject action on a join request.
   */
  val groupJoinReject get() = t("Rechazar", "Reject", "Refuser", "拒绝")
  /**
   * Action on the joining side.
   */
  val groupInviteAsk get() = t("Pedir entrar", "Ask to join", "Demander à rejoindre", "申请加入")
  /**
   * Says the join waits for an admin to accept.
   */
  val groupInviteSent get() = t("Petición enviada. Entrarás cuando el administrador la acepte.", "Request sent. You'll join when the admin accepts it.", "Demande envoyée. Vous entrerez quand l'administrateur l'acceptera.", "申请已发送。管理员同意后你就会加入。")
  /**
   * Shown for an invite past its time or already used.
   */
  val groupInviteExpired get() = t("Esa invitación ya no vale", "That invite is no longer valid", "Cette invitation n'est plus valable", "该邀请已失效")

  // ── SAS verification dialog
  val sasTitle get() = t("Número de seguridad", "Security number", "Numéro de sécurité", "安全码")
  /**
   * Says the check passes when both people see the same four words.
   */
  val sasExplain get() = t("Leedlas en voz alta: si los dos veis las mismas cuatro palabras, nadie está en medio de esta llamada.", "Read them out loud: if you both see the same four words, nobody is in the middle of this call.", "Lisez-les à voix haute : si vous voyez tous les deux les mêmes quatre mots, personne n'est au milieu de cet appel.", "把它们念出来：如果双方看到的四个词相同，就没有人在这通通话中间。")
  /**
   * State while the words are computed.
   */
  val sasWaiting get() = t("Calculando…", "Computing…", "Calcul…", "计算中…")

  // ── Photo editor (blur, draw and crop before sending)
  val photoEditTitle get() = t("Editar antes de enviar", "Edit before sending", "Modifier avant l'envoi", "发送前编辑")
  /**
   * Editor tool for blurring.
   */
  val photoBlur get() = t("Difuminar", "Blur", "Flouter", "打码")
  /**
   * Editor tool for drawing.
   */
  val photoDraw get() = t("Dibujar", "Draw", "Dessiner", "涂画")
  /**
   * Editor tool for cropping.
   */
  val photoCrop get() = t("Recortar", "Crop", "Rogner", "裁剪")
  /**
   * Confirms the crop.
   */
  val photoCropApply get() = t("Aplicar recorte", "Apply crop", "Appliquer", "应用裁剪")
  /**
   * Tells the user to drag and then apply.
   */
  val photoCropApplyHint get() = t("Arrastra para elegir la zona y pulsa Aplicar recorte.", "Drag to pick the area, then tap Apply crop.", "Faites glisser pour choisir la zone, puis Appliquer.", "拖动选择区域，然后点击应用裁剪。")
  /**
   * Same texts as send, worded as the final step of the editor.
   */
  val photoUse get() = t("Enviar", "Send", "Envoyer", "发送")
  /**
   * Promises that covered areas are erased from the image itself, so nothing hidden underneath is
   * sent.
   */
  val photoEditHint get() = t("Lo que tapes aquí se borra de la foto de verdad: no viaja debajo.", "Whatever you cover here is erased from the actual photo: it doesn't travel underneath.", "Ce que vous masquez ici est effacé de la photo elle-même : rien ne voyage en dessous.", "你在这里遮盖的内容会真正从照片中抹除，不会藏在下面一起发送。")

  // ── Self-integrity: verifying this install
  val apkCheckButton get() = t("Comprobar esta instalación", "Verify this install", "Vérifier cette installation", "校验本次安装")
  /**
   * Says the comparison is against the version published on the web.
   */
  val apkCheckSub get() = t("Compara la app que tienes con la publicada en la web", "Compares the app you have with the one published on the web", "Compare l'app que vous avez avec celle publiée sur le web", "把你安装的应用与官网发布的版本进行比对")
  /**
   * Progress while hashing the installed app.
   */
  val apkChecking get() = t("Calculando la huella…", "Hashing the app…", "Calcul de l'empreinte…", "正在计算校验值…")
  /**
   * Title of the result dialog.
   */
  val apkTitle get() = t("Integridad de la app", "App integrity", "Intégrité de l'app", "应用完整性")
  /**
   * One of four outcomes: a match, a mismatch on the same version, a different version and a
   * failed lookup.
   */
  val apkMatch get() = t("✅ Coincide con la versión publicada. La app que tienes es exactamente la que se publicó, byte a byte.", "✅ Matches the published version. The app you have is exactly the one that was published, byte for byte.", "✅ Correspond à la version publiée. L'app que vous avez est exactement celle qui a été publiée, octet par octet.", "✅ 与官网发布的版本一致。你安装的应用与发布版本逐字节相同。")
  /**
   * Reserved for a hash mismatch on the same version; it tells the user to reinstall from the
   * official site.
   */
  val apkMismatch get() = t("🛑 NO coincide con la versión publicada, y es la misma versión. Esta app no salió de downloads.example: puede venir de un tercero o estar manipulada. Desinstálala y vuelve a instalarla desde downloads.example.", "🛑 Does NOT match the published version, and it is the same version. This app did not come from downloads.example: it may come from a third party or be tampered with. Uninstall it and install again from downloads.example.", "🛑 NE correspond PAS à la version publiée, et c'est la même version. Cette app ne vient pas de downloads.example : elle peut provenir d'un tiers ou avoir été modifiée. Désinstallez-la et réinstallez depuis downloads.example.", "🛑 与发布版本不一致，而且版本号相同。这个应用不是来自 downloads.example：它可能来自第三方或已被篡改。请卸载并从 downloads.example 重新安装。")
  /**
   * Says nothing can be concluded when the versions differ.
   */
  val apkOtherVersion get() = t("Tu versión no es la última publicada, así que las huellas no tienen por qué coincidir: no se puede comprobar nada. Actualiza y vuelve a comprobarlo.", "Your version isn't the latest published one, so the fingerprints don't have to match: nothing can be verified. Update and check again.", "Votre version n'est pas la dernière publiée, les empreintes n'ont donc pas à correspondre : rien ne peut être vérifié. Mettez à jour puis revérifiez.", "你的版本不是最新发布版，因此校验值本就不必相同：无法据此判断。请先更新再重新校验。")
  /**
   * Lookup failure: offline or site not responding.
   */
  val apkUnknown get() = t("No se ha podido consultar la versión publicada (sin conexión, o la web no responde). Vuelve a intentarlo más tarde.", "Couldn't fetch the published version (offline, or the site isn't responding). Try again later.", "Impossible d'obtenir la version publiée (hors ligne, ou le site ne répond pas). Réessayez plus tard.", "无法获取已发布的版本（离线，或网站无响应）。请稍后再试。")
  /**
   * Label for the installed app's hash.
   */
  val apkInstalledLabel get() = t("Esta app", "This app", "Cette app", "本应用")
  /**
   * Label for the published hash.
   */
  val apkPublishedLabel get() = t("Publicada", "Published", "Publiée", "已发布")

  // ── Electrum server reachability check
  val electrumTitle get() = t("Servidor Electrum", "Electrum server", "Serveur Electrum", "Electrum 服务器")
  /**
   * Check in progress.
   */
  val electrumChecking get() = t("Comprobando…", "Checking…", "Vérification…", "正在检查…")
  /**
   * Positive result of the server check.
   */
  val electrumAlive get() = t("Responde", "Responding", "Répond", "有响应")
  /**
   * Negative result of the server check.
   */
  val electrumDead get() = t("No responde", "Not responding", "Ne répond pas", "无响应")
  /**
   * ms is a Long inserted as is, for example 120 gives Latency: 120 ms.
   */
  fun electrumLatency(ms: Long) = t("Latencia: $ms ms", "Latency: $ms ms", "Latence : $ms ms", "延迟：$ms 毫秒")


  /**
   * Says no connection has been made yet this session and this is the first server that would be
   * tried.
   */
  val electrumNotUsedYet: String
    get() = t(
      "Aún no se ha conectado en esta sesión: este es el primero que se probaría.",
      "Not connected yet in this session: this is the first one it would try.",
      "Pas encore connecté durant cette session : voici le premier qui serait essayé.",
      "本次会话尚未连接：这是将要尝试的第一个服务器。")

  /**
   * Says the wallet moves on to the next server by itself when this one fails.
   */
  val electrumFailoverNote: String
    get() = t(
      "Si este falla, la cartera pasa sola al siguiente de la lista.",
      "If this one fails, the wallet moves on to the next one by itself.",
      "En cas d'échec, le portefeuille passe tout seul au suivant.",
      "如果它失效，钱包会自动切换到列表中的下一个。")

  /**
   * Button for running the check again.
   */
  val electrumRecheck: String
    get() = t("Comprobar de nuevo", "Check again", "Vérifier à nouveau", "重新检查")

  /**
   * Section heading for the theme.
   */
  val themeTitle: String get() = t("Aspecto", "Appearance", "Apparence", "外观")
  /**
   * Choice for the dark theme.
   */
  val themeDark: String get() = t("Modo noche", "Dark", "Nuit", "夜间模式")
  /**
   * Choice for the light theme.
   */
  val themeLight: String get() = t("Modo claro", "Light", "Clair", "浅色模式")
  /**
   * Choice that follows the system; themeSystemNote explains it.
   */
  val themeSystem: String get() = t("Automático", "Automatic", "Automatique", "自动")
  /**
   * Explains the automatic choice.
   */
  val themeSystemNote: String
    get() = t("Automático sigue el ajuste de tu teléfono.", "Automatic follows your phone's setting.",
      "Automatique suit le réglage de votre téléphone.", "自动模式跟随手机的系统设置。")

  /**
   * Tab for stories. hideTodayToggle names it literally.
   */
  val tabToday: String get() = t("Hoy", "Today", "Aujourd'hui", "今天")

  /** Number of contacts with new stories today. */
  fun todayUnseenDesc(n: Int): String {
    // Spanish switches noun form on n == 1; for example, n = 1 gives 1 contacto and n = 0 or 2
    // gives contactos.
    val es = "Hoy: $n ${if (n == 1) "contacto" else "contactos"} con historias nuevas"
    // English drops the s only for n = 1, so 2 gives contacts.
    val en = "Today: $n contact${if (n == 1) "" else "s"} with new stories"
    // French uses the same rule as English.
    val fr = "Aujourd'hui : $n contact${if (n == 1) "" else "s"} avec de nouvelles stories"
    // Chinese has no plural form, so n alone varies.
    val zh = "今天：$n 位联系人有新动态"
    // All four strings are built before t picks one.
    return t(es, en, fr, zh)
  }

  /**
   * Prompt for publishing; starts with a plus sign in every language.
   */
  val uploadTodayStories: String
    get() = t("+ Sube tus historias de hoy", "+ Upload your stories for today",
      "+ Publiez vos stories du jour", "+ 上传你今天的动态")

  /**
   * Two lines split by \n; says stories last 24 hours.
   */
  val todayEmpty: String
    get() = t(
      "Nadie ha subido historias hoy.\nLas historias desaparecen a las 24 horas.",
      "No one has uploaded stories today.\nStories disappear after 24 hours.",
      "Personne n'a publié de story aujourd'hui.\nLes stories disparaissent après 24 heures.",
      "今天还没有人上传动态。\n动态会在 24 小时后消失。")

  /**
   * Heading of the user's own stories.
   */
  val myStories: String get() = t("Tus historias", "Your stories", "Vos stories", "我的动态")
  /**
   * Confirms publication and repeats the 24-hour lifetime.
   */
  val storyPublished: String
    get() = t("Historia publicada (24 h)", "Story published (24 h)", "Story publiée (24 h)", "动态已发布（24小时）")
  /**
   * Choice of photo for a story.
   */
  val storyPhoto: String get() = t("Foto", "Photo", "Photo", "照片")
  /**
   * Choice of video for a story.
   */
  val storyVideo: String get() = t("Vídeo", "Video", "Vidéo", "视频")
  /**
   * Question asked before the choice.
   */
  val storyPickKind: String
    get() = t("¿Qué quieres publicar?", "What do you want to post?", "Que voulez-vous publier ?", "你想发布什么？")

  /** Published, but n contacts won't see it because their app can't play video. */
  fun storyPublishedVideoPartial(n: Int): String {
    // Uses (s) to cover both numbers without a branch, unlike todayUnseenDesc; for example, n = 1
    // reads 1 contacto(s).
    val es = "Historia publicada (24 h). $n contacto(s) no la verán: su app aún no admite vídeo."
    // English version with the same (s) device.
    val en = "Story published (24 h). $n contact(s) won't see it: their app doesn't support video yet."
    // French version with the same device.
    val fr = "Story publiée (24 h). $n contact(s) ne la verront pas : leur app ne gère pas encore la vidéo."
    // Chinese needs no plural marker.
    val zh = "动态已发布（24小时）。$n 位联系人看不到：他们的应用尚不支持视频。"
    // n is inserted into all four before t chooses one.
    return t(es, en, fr, zh)
  }
  /**
   * Heading over the list of viewers.
   */
  val storySeenBy: String get() = t("Visto por", "Seen by", "Vu par", "已看成员")
  /**
   * Same four texts as delete, as a separate entry.
   */
  val deleteStory: String get() = t("Eliminar", "Delete", "Supprimer", "删除")
  /**
   * n is inserted with the bracketed plural in the Latin-script languages.
   */
  fun storiesCount(n: Int): String = t("$n historia(s)", "$n story(ies)", "$n story(s)", "$n 条动态")

  /** Shown in a thread when you reacted to a contact's story. */
  val storyReactedByYou: String
    get() = t("Reaccionaste a su historia", "You reacted to their story", "Vous avez réagi à sa story", "你回应了他的动态")

  /** A small "Reply" action under a contact's story. */
  val storyReply: String get() = t("Responder a la historia", "Reply to the story", "Répondre à la story", "回复动态")
  /**
   * Same Spanish as replyHint, while the English differs.
   */
  val storyReplyHint: String get() = t("Escribe una respuesta…", "Write a reply…", "Écrivez une réponse…", "写下回复…")
  /**
   * Confirmation after sending a reply to a story.
   */
  val storyReplySent: String get() = t("Respuesta enviada", "Reply sent", "Réponse envoyée", "回复已发送")
  /** Shown in a thread when you replied to a contact's story. */
  val storyRepliedByYou: String
    get() = t("Respondiste a su historia", "You replied to their story", "Vous avez répondu à sa story", "你回复了他的动态")
  /** Shown when a contact replied to your story. */
  val storyRepliedToYours: String
    get() = t("Respondió a tu historia", "They replied to your story", "Il/elle a répondu à votre story", "回复了你的动态")
  /** Shown when a contact reacted to your story. */
  val storyReactedToYours: String
    get() = t("Reaccionó a tu historia", "Reacted to your story", "A réagi à votre story", "回应了你的动态")
  /** Conversation-list preview for a story reaction. */
  val storyReactionPreview: String
    get() = t("Reacción a una historia", "Story reaction", "Réaction à une story", "动态回应")

  /**
   * Toggle for locking the app on launch.
   */
  val appLockToggle: String
    get() = t("Pedir huella/PIN al abrir", "Require fingerprint/PIN on launch",
      "Exiger l'empreinte/code au lancement", "打开时要求指纹/PIN")
  /**
   * Names the phone's own lock methods: fingerprint, PIN or pattern.
   */
  val appLockDesc: String
    get() = t("Protege la app con el bloqueo de tu teléfono (huella, PIN o patrón).",
      "Protects the app with your phone's lock (fingerprint, PIN or pattern).",
      "Protège l'app avec le verrouillage de votre téléphone (empreinte, code ou schéma).",
      "使用手机锁（指纹、PIN 或图案）保护应用。")
  /**
   * Title of the unlock screen.
   */
  val unlockTitle: String get() = t("Desbloquear Dicra", "Unlock Dicra", "Déverrouiller Dicra", "解锁 Dicra")

  // Rename notice
  val renameEyebrow: String get() = t("NUEVO NOMBRE.", "NEW NAME.", "NOUVEAU NOM.", "新名字。")
  /**
   * Paired with renameEyebrow; both are uppercase in the Latin-script languages.
   */
  val renamePromise: String get() = t("MISMA PROMESA.", "SAME PROMISE.", "MÊME PROMESSE.", "同样的承诺。")
  val renameKnownAs: String
    get() = t("La app que conoces como Evbevan ahora es",
      "The app you know as Evbevan is now", "L'application que vous connaissez sous le nom de Evbevan s'appelle désormais",
      "你所熟悉的 Evbevan 现在更名为")
  /**
   * Reassuring heading of the rename notice.
   */
  val renameCalmTitle: String
    get() = t("Tranquilo, todo sigue igual",
      "Don't worry — everything stays the same", "Pas d'inquiétude : tout reste pareil", "请放心，一切如常")

  // Migration to the new Dicra app.
  val migrateButton: String get() = t("Migrar a Dicra", "Migrate to Dicra", "Migrer vers Dicra", "迁移到 Dicra")
  /**
   * Title of the migration screen.
   */
  val migrateTitle: String
    get() = t("Migrar a la nueva app Dicra", "Migrate to the new Dicra app",
      "Migrer vers la nouvelle app Dicra", "迁移到全新的 Dicra 应用")
  /**
   * Two paragraphs split by \n\n. Says two system confirmations are needed, install and uninstall,
   * and that permissions must be granted again.
   */
  val migrateExplain: String
    get() = t(
      "Se instalará la nueva app Dicra y TODO se moverá automáticamente: tu identidad, contactos, grupos y conversaciones. Nada se pierde y tus contactos no notarán ningún cambio.\n\nTendrás que confirmar dos pasos del sistema: instalar la app nueva y, al final, desinstalar esta. Los permisos (notificaciones, batería) habrá que concederlos de nuevo en la app nueva.",
      "The new Dicra app will be installed and EVERYTHING moves over automatically: your identity, contacts, groups and conversations. Nothing is lost and your contacts won't notice any change.\n\nYou'll confirm two system steps: installing the new app and, at the end, uninstalling this one. Permissions (notifications, battery) must be granted again in the new app.",
      "La nouvelle app Dicra sera installée et TOUT sera transféré automatiquement : identité, contacts, groupes et conversations. Rien n'est perdu et vos contacts ne remarqueront aucun changement.\n\nVous confirmerez deux étapes du système : l'installation de la nouvelle app et, à la fin, la désinstallation de celle-ci. Les autorisations (notifications, batterie) devront être réaccordées dans la nouvelle app.",
      "将安装全新的 Dicra 应用，所有内容都会自动转移：你的身份、联系人、群组和会话。不会丢失任何内容，你的联系人也不会察觉任何变化。\n\n你需要确认系统的两个步骤：安装新应用，以及最后卸载本应用。权限（通知、电池）需要在新应用中重新授予。")
  /**
   * Button for downloading and installing the new app.
   */
  val migrateDownload: String
    get() = t("Descargar e instalar Dicra", "Download and install Dicra",
      "Télécharger et installer Dicra", "下载并安装 Dicra")
  /**
   * State once the new app is already present.
   */
  val migrateOpenNew: String
    get() = t("La nueva app Dicra ya está instalada. Ábrela para completar la migración.",
      "The new Dicra app is already installed. Open it to complete the migration.",
      "La nouvelle app Dicra est déjà installée. Ouvrez-la pour terminer la migration.",
      "新的 Dicra 应用已安装。打开它即可完成迁移。")
  /**
   * Button for opening the new app.
   */
  val migrateOpenNewButton: String get() = t("Abrir Dicra", "Open Dicra", "Ouvrir Dicra", "打开 Dicra")
  /**
   * Says the migration completes in the new app with one tap.
   */
  val migrateAfterInstall: String
    get() = t(
      "Cuando termine la instalación, abre la nueva app Dicra: allí se completará la migración con un toque.",
      "When the install finishes, open the new Dicra app: the migration completes there with one tap.",
      "Une fois l'installation terminée, ouvrez la nouvelle app Dicra : la migration s'y termine en un geste.",
      "安装完成后，打开新的 Dicra 应用：在那里一键完成迁移。")

  // Importing the previous app's data.
  val migrateFoundTitle: String
    get() = t("Tu app anterior está aquí", "Your previous app is here",
      "Votre ancienne app est là", "检测到你之前的应用")
  /**
   * Question shown by the new app when the old one is found.
   */
  val migrateFoundBody: String
    get() = t(
      "Hemos detectado la app anterior instalada en este dispositivo. ¿Traemos aquí tu identidad, contactos y todas tus conversaciones?",
      "We detected the previous app installed on this device. Bring your identity, contacts and all your conversations over here?",
      "Nous avons détecté l'ancienne app installée sur cet appareil. Voulez-vous rapatrier votre identité, vos contacts et toutes vos conversations ?",
      "我们检测到此设备上安装了之前的应用。要把你的身份、联系人和全部会话迁移到这里吗？")
  /**
   * Button for starting the import.
   */
  val migrateImportButton: String
    get() = t("Migrar todo ahora", "Migrate everything now", "Tout migrer maintenant", "立即迁移全部")
  /**
   * Progress during the import.
   */
  val migrateImporting: String get() = t("Migrando…", "Migrating…", "Migration…", "迁移中…")
  /**
   * Title after the import.
   */
  val migrateDoneTitle: String get() = t("Migración completada", "Migration complete", "Migration terminée", "迁移完成")
  /**
   * Says the old app is deactivated and can be uninstalled.
   */
  val migrateDoneBody: String
    get() = t(
      "Todo está aquí: identidad, contactos, grupos y conversaciones. La app antigua ha quedado desactivada; puedes desinstalarla ya.",
      "Everything is here: identity, contacts, groups and conversations. The old app is now deactivated; you can uninstall it now.",
      "Tout est là : identité, contacts, groupes et conversations. L'ancienne app est désormais désactivée ; vous pouvez la désinstaller.",
      "全部迁移完成：身份、联系人、群组和会话。旧应用已停用，现在可以卸载它了。")
  /**
   * Button for uninstalling the old app.
   */
  val migrateUninstallOld: String
    get() = t("Desinstalar la app antigua", "Uninstall the old app", "Désinstaller l'ancienne app", "卸载旧应用")
  /**
   * Tells the user to check that the old app works before retrying.
   */
  val migrateImportFailed: String
    get() = t(
      "No se pudo migrar. Abre la app antigua y comprueba que funciona; luego vuelve a intentarlo.",
      "Migration failed. Open the old app and check it works, then try again.",
      "Échec de la migration. Ouvrez l'ancienne app, vérifiez qu'elle fonctionne, puis réessayez.",
      "迁移失败。请打开旧应用确认其正常，然后重试。")

  // The migration wall.
  val migrateWallLede: String
    get() = t(
      "Para completar el cambio a Dicra, instala la nueva app. Tu identidad, contactos y conversaciones se moverán automáticamente y esta instalación se desactivará sola. Nada se pierde.",
      "To complete the move to Dicra, install the new app. Your identity, contacts and conversations will move over automatically and this install will deactivate itself. Nothing is lost.",
      "Pour terminer le passage à Dicra, installez la nouvelle app. Votre identité, vos contacts et vos conversations seront transférés automatiquement et cette installation se désactivera d'elle-même. Rien n'est perdu.",
      "要完成向 Dicra 的迁移，请安装新应用。你的身份、联系人和会话会自动转移，本安装将自行停用。不会丢失任何内容。")
  /**
   * Says that after the install confirmation the new app does the rest.
   */
  val migrateWallNote: String
    get() = t(
      "Android te pedirá confirmar la instalación; después la nueva app hace el resto sola.",
      "Android will ask you to confirm the install; after that the new app does the rest on its own.",
      "Android vous demandera de confirmer l'installation ; ensuite la nouvelle app fait le reste toute seule.",
      "Android 会要求你确认安装；之后新应用会自动完成其余步骤。")
  /**
   * Install button without a countdown.
   */
  val migrateWallInstall: String
    get() = t("Instalar Dicra ahora", "Install Dicra now", "Installer Dicra maintenant", "立即安装 Dicra")

  /** "Install Dicra now" label with a countdown in seconds. */
  fun migrateWallInstallIn(s: Int): String = t(
    "Instalar Dicra ahora ($s s)",
    "Install Dicra now ($s s)",
    "Installer Dicra maintenant ($s s)",
    "立即安装 Dicra（$s 秒）"
  )
  /**
   * Button for finishing in the new app.
   */
  val migrateWallOpen: String
    get() = t("Abrir Dicra para terminar", "Open Dicra to finish", "Ouvrir Dicra pour terminer", "打开 Dicra 完成迁移")
  /**
   * Progress while data is migrated automatically.
   */
  val autoMigrating: String
    get() = t("Migrando tus datos…", "Migrating your data…", "Migration de vos données…", "正在迁移你的数据…")
  /**
   * Same four texts as retry, as a separate entry.
   */
  val migrateRetry: String get() = t("Reintentar", "Retry", "Réessayer", "重试")

    /**
     * The trailing comma inside the call is allowed in Kotlin argument lists.
     */
    val migrateSkipToSetup get() = t(
        "Continuar sin migrar (crear una identidad nueva)",
        "Continue without migrating (create a new identity)",
        "Continuer sans migrer (créer une nouvelle identité)",
        "不迁移并继续（创建新身份）",
    )

    // Anti-duplicate notice in the legacy Evbevan app, after migrating to Dicra.
    val migratedAwayTitle get() = t(
        "Esta app ya migró a Dicra", "This app has migrated to Dicra",
        "Cette app a migré vers Dicra", "本应用已迁移到 Dicra",
    )
    /**
     * Says this install is deactivated so that messages are not duplicated.
     */
    val migratedAwayBody get() = t(
        "Tus datos viven ahora en la nueva app Dicra. Esta instalación está desactivada para no duplicar mensajes: usa la nueva app y desinstala esta cuando quieras.",
        "Your data now lives in the new Dicra app. This install is deactivated to avoid duplicating messages: use the new app and uninstall this one whenever you like.",
        "Vos données vivent désormais dans la nouvelle app Dicra. Cette installation est désactivée pour éviter les doublons : utilisez la nouvelle app et désinstallez celle-ci quand vous voulez.",
        "你的数据现已迁移到新的 Dicra 应用。为避免消息重复，本安装已停用：请使用新应用，并随时卸载本应用。",
    )
    /**
     * Same four texts as moveUninstall, as a separate entry.
     */
    val migratedAwayUninstall get() = t(
        "Desinstalar esta app", "Uninstall this app",
        "Désinstaller cette app", "卸载本应用",
    )

    // ── Calls ──
    val callButton get() = t("Llamar", "Call", "Appeler", "通话")
    /**
     * Button for a video call.
     */
    val callVideoButton get() = t("Videollamada", "Video call", "Appel vidéo", "视频通话")
    /**
     * Says the contact needs an update before calls work.
     */
    val callUnsupported get() = t(
        "Este contacto aún no puede recibir llamadas (necesita actualizar Dicra).",
        "This contact can't receive calls yet (they need to update Dicra).",
        "Ce contact ne peut pas encore recevoir d'appels (il doit mettre à jour Dicra).",
        "该联系人暂时无法接听通话（需要更新 Dicra）。",
    )
    /**
     * Same four texts as callLogIncoming, as a separate entry.
     */
    val callIncoming get() = t("Llamada entrante", "Incoming call", "Appel entrant", "来电")
    /**
     * Incoming video call state.
     */
    val callIncomingVideo get() = t(
        "Videollamada entrante", "Incoming video call", "Appel vidéo entrant", "视频来电"
    )
    /**
     * Outgoing state while ringing.
     */
    val callOutgoing get() = t("Llamando…", "Calling…", "Appel…", "正在呼叫…")
    /**
     * Outgoing video state.
     */
    val callOutgoingVideo get() = t(
        "Videollamada…", "Video calling…", "Appel vidéo…", "正在视频呼叫…"
    )
    /**
     * Camera toggle, off; paired with callCameraOn.
     */
    val callCameraOff get() = t("Apagar cámara", "Camera off", "Couper la caméra", "关闭摄像头")
    /**
     * Camera toggle, on.
     */
    val callCameraOn get() = t("Encender cámara", "Camera on", "Activer la caméra", "打开摄像头")
    /**
     * Switches between the front and back cameras.
     */
    val callSwitchCamera get() = t("Cambiar cámara", "Switch camera", "Changer de caméra", "切换摄像头")
    /**
     * Permission message for video calls.
     */
    val callCamPermission get() = t(
        "Se necesita permiso de cámara para las videollamadas.",
        "Camera permission is required for video calls.",
        "L'autorisation de la caméra est requise pour les appels vidéo.",
        "视频通话需要摄像头权限。",
    )
    /**
     * State while the call is being set up.
     */
    val callConnecting get() = t("Conectando…", "Connecting…", "Connexion…", "连接中…")
    /**
     * State during the call; callInProgress is a separate entry with other English wording.
     */
    val callActive get() = t("En llamada", "On call", "En appel", "通话中")
    /**
     * Chinese differs from accept, using the word for answering a call.
     */
    val callAccept get() = t("Aceptar", "Accept", "Accepter", "接听")
    /**
     * Decline action.
     */
    val callReject get() = t("Rechazar", "Decline", "Refuser", "拒接")
    /**
     * Hang-up action.
     */
    val callHangUp get() = t("Colgar", "Hang up", "Raccrocher", "挂断")
    /**
     * Mute action; callUnmute is the opposite.
     */
    val callMute get() = t("Silenciar", "Mute", "Muet", "静音")
    /**
     * Unmute action.
     */
    val callUnmute get() = t("Activar micro", "Unmute", "Activer le micro", "取消静音")
    /**
     * Speaker toggle.
     */
    val callSpeaker get() = t("Altavoz", "Speaker", "Haut-parleur", "扬声器")
    /**
     * Permission message for voice calls.
     */
    val callMicPermission get() = t(
        "Se necesita permiso de micrófono para las llamadas.",
        "Microphone permission is required for calls.",
        "L'autorisation du microphone est requise pour les appels.",
        "通话需要麦克风权限。",
    )
    /**
     * End reason after a normal hang-up.
     */
    val callEndedHangup get() = t("Llamada finalizada", "Call ended", "Appel terminé", "通话已结束")
    /**
     * Same four texts as callLogRejectedOut.
     */
    val callEndedRejected get() = t(
        "Llamada rechazada", "Call declined", "Appel refusé", "通话被拒接"
    )
    /**
     * Same four texts as callLogBusy.
     */
    val callEndedBusy get() = t("Ocupado", "Busy", "Occupé", "忙线")
    /**
     * Same four texts as callLogNoAnswer.
     */
    val callEndedTimeout get() = t(
        "Sin respuesta", "No answer", "Pas de réponse", "无人接听"
    )
    /**
     * Shown while the connection is being restored.
     */
    val callReconnecting get() = t(
        "Reconectando…", "Reconnecting…", "Reconnexion…", "正在重新连接…"
    )
    /**
     * End reason when the connection is lost for good.
     */
    val callEndedNetwork get() = t(
        "Llamada cortada por la conexión",
        "Call dropped: connection lost",
        "Appel interrompu : connexion perdue",
        "通话因网络中断",
    )
    /**
     * Same four texts as callLogMissed.
     */
    val callEndedMissed get() = t(
        "Llamada perdida", "Missed call", "Appel manqué", "未接来电"
    )
    /**
     * Action for shrinking the call screen.
     */
    val callMinimize get() = t(
        "Minimizar", "Minimise", "Réduire", "最小化"
    )
    /**
     * Action for returning to the full call screen.
     */
    val callBackToCall get() = t(
        "Volver a la llamada", "Back to the call", "Revenir à l'appel", "返回通话"
    )
    /**
     * Label for a call running in the background.
     */
    val callInProgress get() = t(
        "En llamada", "On a call", "Appel en cours", "通话中"
    )

    // ── Call history ──
    val callLogOutgoing get() = t("Llamada saliente", "Outgoing call", "Appel sortant", "拨出电话")
    /**
     * History row for an incoming call.
     */
    val callLogIncoming get() = t("Llamada entrante", "Incoming call", "Appel entrant", "来电")
    /**
     * History row for a missed call.
     */
    val callLogMissed get() = t("Llamada perdida", "Missed call", "Appel manqué", "未接来电")
    /**
     * History row for an unanswered outgoing call.
     */
    val callLogNoAnswer get() = t("Sin respuesta", "No answer", "Pas de réponse", "无人接听")
    /**
     * History row when the other side declined.
     */
    val callLogRejectedOut get() = t(
        "Llamada rechazada", "Call declined", "Appel refusé", "通话被拒接")
    /**
     * The incoming counterpart, worded in the second person: the user declined.
     */
    val callLogRejectedIn get() = t(
        "Has rechazado la llamada", "You declined the call", "Vous avez refusé l'appel", "你拒接了通话")
    /**
     * History row for a busy line.
     */
    val callLogBusy get() = t("Ocupado", "Busy", "Occupé", "忙线")
    /**
     * Formats seconds as minutes, a colon and two-digit seconds with no language choice: 65 gives
     * 1:05, and 3725 gives 62:05 because there is no hour field. It uses String.format with the
     * default locale, not lang.
     */
    fun callLogDuration(sec: Int) = "%d:%02d".format(sec / 60, sec % 60)

    // ── App lock (fingerprint / system code) ──
    val unlockSubtitle get() = t("Usa tu huella o el bloqueo del teléfono", "Use your fingerprint or screen lock", "Utilisez votre empreinte ou le verrouillage de l'écran", "使用指纹或屏幕锁")
    /**
     * Unlock button.
     */
    val unlockButton get() = t("Desbloquear", "Unlock", "Déverrouiller", "解锁")
    /**
     * Shown when the phone has no screen lock to use.
     */
    val noDeviceLock get() = t("El teléfono no tiene bloqueo de pantalla configurado.", "Your phone has no screen lock set.", "Aucun verrouillage d'écran n'est configuré.", "手机未设置屏幕锁。")

    // ── In-app updates ──
    val checkUpdates get() = t("Buscar actualización", "Check for updates", "Rechercher une mise à jour", "检查更新")
    /**
     * Progress while checking for updates.
     */
    val checkingUpdate get() = t("Comprobando…", "Checking…", "Vérification…", "正在检查…")
    /**
     * Result when no update exists. upToDateBody is the variant with a version number.
     */
    val upToDate get() = t("Ya tienes la última versión.", "You're on the latest version.", "Vous avez déjà la dernière version.", "已是最新版本。")
    /**
     * Title when an update exists.
     */
    val updateAvailableTitle get() = t("Actualización disponible", "Update available", "Mise à jour disponible", "有可用更新")
    /**
     * version is inserted after a sparkle emoji.
     */
    fun updateReadyButton(version: String) = t("✨ Actualizar a $version", "✨ Update to $version", "✨ Mettre à jour vers $version", "✨ 更新到 $version")
    /**
     * Inserts v and size as given, and says the download is checked with SHA-256 before
     * installing; for example, v = 2 and size = 40 MB read (40 MB) after the version.
     */
    fun updateAvailable(v: String, size: String) = t(
        "Hay una versión nueva: $v ($size). Se descargará de la web oficial (updates.example) y se verificará su integridad (SHA-256) antes de instalar.",
        "New version available: $v ($size). It will be downloaded from the official site (updates.example) and integrity-checked (SHA-256) before installing.",
        "Nouvelle version disponible : $v ($size). Elle sera téléchargée depuis le site officiel (updates.example) et vérifiée (SHA-256) avant l'installation.",
        "有新版本：$v（$size）。将从官方网站（updates.example）下载并在安装前校验完整性（SHA-256）。",
    )
    /**
     * Action for downloading and installing.
     */
    val downloadInstall get() = t("Descargar e instalar", "Download & install", "Télécharger et installer", "下载并安装")
    /**
     * Download progress.
     */
    val downloadingUpdate get() = t("Descargando…", "Downloading…", "Téléchargement…", "下载中…")
    /**
     * Failure to check for updates.
     */
    val updateCheckFailed get() = t("No se pudo comprobar si hay actualizaciones.", "Could not check for updates.", "Impossible de vérifier les mises à jour.", "无法检查更新。")
    /**
     * Shown when the SHA-256 check fails, as updateAvailable announced.
     */
    val updateCorrupted get() = t("La descarga no supera la verificación de integridad (SHA-256).", "The download failed the integrity check (SHA-256).", "Le téléchargement a échoué à la vérification d'intégrité (SHA-256).", "下载未通过完整性校验（SHA-256）。")

    /**
     * Starts with the same bullet as online.
     */
    val connecting get() = t("● conectando…", "● connecting…", "● connexion…", "● 连接中…")
    /**
     * Same four texts as walletSync, as a separate entry.
     */
    val refresh get() = t("Actualizar", "Refresh", "Actualiser", "刷新")
    /**
     * addContactTitle returns this entry's text.
     */
    val addContact get() = t("Anadir contacto", "Add contact", "Ajouter un contact", "添加联系人")
    /**
     * n is inserted with the bracketed plural.
     */
    fun outboxQueued(n: Int) = t(
        "$n mensaje(s) en cola, se entregaran cuando el destinatario este disponible",
        "$n message(s) queued, will be delivered when the recipient is available",
        "$n message(s) en attente, seront livrés quand le destinataire sera disponible",
        "$n 条消息排队中，将在对方可用时送达")
    /**
     * Three lines split by \n; mentions scanning a QR or pasting a card.
     */
    val noContacts get() = t(
        "Aun no tienes contactos.\nPulsa + para escanear el QR de identidad\nde alguien, o pega su tarjeta.",
        "No contacts yet.\nTap + to scan someone's identity QR,\nor paste their card.",
        "Aucun contact pour l'instant.\nAppuyez sur + pour scanner un QR d'identité,\nou collez sa carte.",
        "还没有联系人。\n点击 + 扫描对方的身份二维码，\n或粘贴其名片。")
    /**
     * Lowercase status tag.
     */
    val blocked get() = t("bloqueado", "blocked", "bloqué", "已屏蔽")
    /**
     * Lowercase status tag.
     */
    val muted get() = t("silenciado", "muted", "en sourdine", "已静音")
    /**
     * Lowercase noun used as a placeholder.
     */
    val file get() = t("archivo", "file", "fichier", "文件")

    /**
     * name is inserted after a colon.
     */
    fun contactAdded(name: String) = t(
        "Contacto anadido: $name", "Contact added: $name",
        "Contact ajouté : $name", "已添加联系人：$name")
    /**
     * Reads addContact on each access, so it always returns that entry's current text.
     */
    val addContactTitle get() = addContact
    /**
     * Scan action when adding a contact.
     */
    val scanQrIdentity get() = t("Escanear QR de identidad", "Scan identity QR", "Scanner le QR d'identité", "扫描身份二维码")
    /**
     * Names the card prefix as literal text, the same in all four languages.
     */
    val orPasteCard get() = t(
        "O pega la tarjeta que te compartieron (empieza por dicra:).",
        "Or paste the card they shared (starts with dicra:).",
        "Ou collez la carte partagée (commence par dicra:).",
        "或粘贴对方分享的名片（以 dicra: 开头）。")
    /**
     * Button for adding a pasted card.
     */
    val addPasted get() = t("Anadir pegada", "Add pasted", "Ajouter (collé)", "添加已粘贴")

    // ── Music for stories (Audius songs, via the node) ──
    val storyMusicTitle get() = t("Música para la historia", "Music for the story", "Musique pour la story", "动态配乐")
    /**
     * Search hint for music.
     */
    val storyMusicSearch get() = t("Buscar canción…", "Search a song…", "Chercher une chanson…", "搜索歌曲…")
    /**
     * Search progress.
     */
    val storyMusicLoading get() = t("Buscando…", "Searching…", "Recherche…", "搜索中…")
    /**
     * Says an empty result may mean music is disabled on the node.
     */
    val storyMusicEmpty get() = t("Sin resultados (¿el nodo tiene la música activada?)", "No results (does the node have music enabled?)", "Aucun résultat (le nœud a-t-il la musique activée ?)", "没有结果（节点是否已启用音乐？）")
    /**
     * Publish with the chosen track.
     */
    val storyMusicPublish get() = t("Publicar con música", "Post with music", "Publier avec musique", "带配乐发布")
    /**
     * Publish without music.
     */
    val storyMusicNone get() = t("Publicar sin música", "Post without music", "Publier sans musique", "不带配乐发布")
    /**
     * Keeps the video's own sound.
     */
    val storyMusicKeepAudio get() = t("Conservar su audio", "Keep its audio", "Garder son audio", "保留原声")
    // Text story.
    val storyText get() = t("Texto", "Text", "Texte", "文字")
    /**
     * Hint for text stories.
     */
    val storyTextHint get() = t("Escribe tu historia…", "Write your story…", "Écrivez votre story…", "写下你的动态…")
    /**
     * Button for going on to the next step.
     */
    val storyTextNext get() = t("Continuar", "Continue", "Continuer", "继续")

    // ── Archived chats ──
    val archivedTitle get() = t("Archivados", "Archived", "Archivées", "已归档")
    /**
     * Action for archiving a chat.
     */
    val archive get() = t("Archivar", "Archive", "Archiver", "归档")
    /**
     * Opposite action to archive.
     */
    val unarchive get() = t("Desarchivar", "Unarchive", "Désarchiver", "取消归档")
    /**
     * Says messages and alerts do not change when a chat is archived.
     */
    val archiveHint get() = t(
        "Se moverá a la sección Archivados, arriba de la lista. Los mensajes y avisos siguen igual.",
        "It will move to the Archived section at the top of the list. Messages and alerts stay the same.",
        "Il passera dans la section Archivées, en haut de la liste. Messages et alertes ne changent pas.",
        "将移入列表顶部的「已归档」栏目。消息和通知不受影响。")
    /**
     * Effect of unarchiving.
     */
    val unarchiveHint get() = t("Volverá a la lista principal de conversaciones.", "It will return to the main conversation list.", "Il reviendra dans la liste principale.", "将返回主会话列表。")

    /**
     * Credit line for the music catalogue.
     */
    val storyMusicCredit get() = t("Catálogo de Audius, servido por tu nodo", "Audius catalog, served by your node", "Catalogue Audius, servi par votre nœud", "Audius 曲库，由你的节点提供")
    /**
     * Same four texts as importCancel, moveCancel and photoCancel, each a separate entry.
     */
    val cancel get() = t("Cancelar", "Cancel", "Annuler", "取消")
    /**
     * Generic save label.
     */
    val save get() = t("Guardar", "Save", "Enregistrer", "保存")
    /**
     * Generic close label.
     */
    val close get() = t("Cerrar", "Close", "Fermer", "关闭")
    /**
     * Generic delete label.
     */
    val delete get() = t("Eliminar", "Delete", "Supprimer", "删除")
    /**
     * Generic open label.
     */
    val open get() = t("Abrir", "Open", "Ouvrir", "打开")


    /**
     * Hint next to the avatar.
     */
    val tapPencilAvatar: String get() = t(
        "Toca el lapiz para elegir tu avatar",
        "Tap the pencil to choose your avatar",
        "Touchez le crayon pour choisir votre avatar",
        "点击铅笔选择你的头像",
    )
    /**
     * Action for changing the avatar.
     */
    val changeAvatar: String get() = t(
        "Cambiar avatar",
        "Change avatar",
        "Changer d'avatar",
        "更换头像",
    )
    /**
     * Heading for the user's fingerprint.
     */
    val mySignatureFingerprint: String get() = t(
        "Mi huella de firma",
        "My signing fingerprint",
        "Mon empreinte de signature",
        "我的签名指纹",
    )
    /**
     * Says it is the SHA-256 fingerprint of the public keys and should be compared over another
     * channel.
     */
    val fingerprintDesc: String get() = t(
        "Es la huella SHA-256 de tus claves publicas. Cualquier contacto " +
        "puede cotejarla contigo por otro canal para confirmar que habla " +
        "contigo y no con un impostor.",

        "It's the SHA-256 fingerprint of your public keys. Any contact can " +
        "compare it with you over another channel to confirm they're " +
        "talking to you and not an impostor.",

        "C'est l'empreinte SHA-256 de vos clés publiques. Un contact peut la " +
        "comparer avec vous par un autre canal pour confirmer qu'il vous " +
        "parle et non à un imposteur.",

        "这是你公钥的 SHA-256 指纹。任何联系人都可以通过其他渠道与你核对，" +
        "以确认对方是你本人而非冒充者。"
    )
    /**
     * Button that shows the identity QR.
     */
    val showMyQr: String get() = t(
        "Mostrar mi QR de identidad",
        "Show my identity QR",
        "Afficher mon QR d'identité",
        "显示我的身份二维码"
    )

    /**
     * n is inserted in parentheses, for example 3 gives Rendezvous nodes (3).
     */
    fun rendezvousNodes(n: Int): String = t(
        "Nodos rendezvous ($n)",
        "Rendezvous nodes ($n)",
        "Nœuds rendezvous ($n)",
        "汇合节点 ($n)"
    )
    /**
     * Claims that screenshots are blocked everywhere and storage is encrypted with the Android
     * Keystore; the text is static.
     */
    val screenshotsBlockedInfo: String get() = t(
        "Capturas de pantalla bloqueadas en toda la app. Tus claves y tu " +
        "historial se guardan cifrados con el Android Keystore.",

        "Screenshots are blocked throughout the app. Your keys and history " +
        "are stored encrypted with the Android Keystore.",

        "Les captures d'écran sont bloquées dans toute l'app. " +
        "Vos clés et votre historique sont stockés chiffrés via " +
        "l'Android Keystore.",

        "整个应用禁止截屏。你的密钥和记录使用 Android Keystore 加密存储。"
    )
    /**
     * Label of the destructive action.
     */
    val deleteIdentityData: String get() = t(
        "Borrar identidad y datos",
        "Delete identity and data",
        "Effacer l'identité et les données",
        "删除身份和数据"
    )

    /**
     * Footer credit; each language wraps the same name and address.
     */
    val dicraFooter: String get() = t(
        "Un producto de Nerova · nerova.example",
        "A Nerova product · nerova.example",
        "Un produit Nerova · nerova.example",
        "Nerova 产品 · nerova.example"
    )

    /**
     * Title of the QR screen.
     */
    val myQrTitle: String get() = t(
        "Mi QR de identidad",
        "My identity QR",
        "Mon QR d'identité",
        "我的身份二维码"
    )
    /**
     * Says the QR holds only public keys, so it cannot be used for impersonation.
     */
    val scanQrToAddYou: String get() = t(
        "Que tu contacto escanee este QR para anadirte. Contiene solo tus " +
        "claves publicas; nadie puede suplantarte con el.",

        "Have your contact scan this QR to add you. It only contains your " +
        "public keys; nobody can impersonate you with it.",

        "Faites scanner ce QR à votre contact pour vous ajouter. Il ne " +
        "contient que vos clés publiques ; personne ne peut vous " +
        "usurper avec.",

        "让联系人扫描此二维码来添加你。它只包含你的公钥；" +
        "无人能借此冒充你。"
    )
    /**
     * Short content description for the QR image.
     */
    val qrContentDesc: String get() = t(
        "QR de identidad",
        "Identity QR",
        "QR d'identité",
        "身份二维码"
    )
    /**
     * Label ending in a colon; the fingerprint follows it.
     */
    val yourFingerprintLabel: String get() = t(
        "Tu huella de firma:",
        "Your signing fingerprint:",
        "Votre empreinte de signature :",
        "你的签名指纹："
    )
    /**
     * Action for copying the identity card.
     */
    val copyCard: String get() = t(
        "Copiar tarjeta",
        "Copy card",
        "Copier la carte",
        "复制名片"
    )
    /**
     * Action for sharing an invite link.
     */
    val shareInviteLink: String get() = t(
        "Compartir enlace",
        "Share link",
        "Partager le lien",
        "分享链接"
    )
    /**
     * link is inserted at the end after a colon.
     */
    fun inviteMessage(link: String): String = t(
        "Añádeme en Nerova, mensajería privada y cifrada de extremo a " +
        "extremo: $link",
        "Add me on Nerova, private end-to-end encrypted messaging: $link",
        "Ajoute-moi sur Nerova, messagerie privée chiffrée de bout en bout : $link",
        "在 Nerova 上加我为联系人——私密的端到端加密通讯应用：$link"
    )

    /**
     * Title of the dialog opened from an invite link.
     */
    val inviteAddTitle: String get() = t(
        "¿Añadir a tus contactos?",
        "Add to your contacts?",
        "Ajouter à vos contacts ?",
        "添加到联系人？"
    )
    /**
     * name is inserted in quotes. The text ends with a colon because the fingerprint is shown
     * after it.
     */
    fun inviteAddBody(name: String): String = t(
        "Has abierto un enlace de invitación de «$name». Si añades el " +
        "contacto, podréis escribiros. Su huella (podéis compararla por " +
        "otro canal):",

        "You opened an invite link from \"$name\". If you add the " +
        "contact, you can message each other. Their fingerprint (you can " +
        "compare it over another channel):",

        "Vous avez ouvert un lien d'invitation de « $name ». En ajoutant le " +
        "contact, vous pourrez vous écrire. Son empreinte (comparable par " +
        "un autre canal) :",

        "你打开了来自「$name」的邀请链接。添加后即可互发消息。" +
        "对方的指纹（可通过其他渠道核对）："
    )
    /**
     * Confirm button of that dialog.
     */
    val inviteAdd: String get() = t(
        "Añadir",
        "Add",
        "Ajouter",
        "添加"
    )
    /**
     * Shown for a link that cannot be read.
     */
    val inviteInvalid: String get() = t(
        "El enlace de invitación no es válido",
        "The invite link is not valid",
        "Le lien d'invitation n'est pas valide",
        "邀请链接无效"
    )

    /**
     * Title of the delete-identity dialog.
     */
    val deleteIdentityTitle: String get() = t(
        "Borrar identidad",
        "Delete identity",
        "Effacer l'identité",
        "删除身份"
    )
    /**
     * Says the identifier cannot be recovered after deletion.
     */
    val deleteIdentityConfirm: String get() = t(
        "Se borraran tus claves privadas, contactos e historial de este " +
        "dispositivo. Tu identificador dejara de existir y no se puede " +
        "recuperar. ¿Continuar?",

        "Your private keys, contacts and history on this device will be " +
        "erased. Your ID will cease to exist and cannot be recovered. " +
        "Continue?",

        "Vos clés privées, contacts et historique sur cet appareil seront " +
        "effacés. Votre identifiant cessera d'exister et sera irrécupérable. " +
        "Continuer ?",

        "本设备上的私钥、联系人和记录将被清除。你的标识将不复存在且无法恢复。" +
        "是否继续？"
    )
    /**
     * Destructive confirm button.
     */
    val deleteAll: String get() = t(
        "Borrar todo",
        "Delete all",
        "Tout effacer",
        "全部删除"
    )

    /**
     * Heading of the node list.
     */
    val rendezvousTitle: String get() = t(
        "Nodos rendezvous",
        "Rendezvous nodes",
        "Nœuds rendezvous",
        "汇合节点"
    )
    /**
     * Says one node goes on each line and that nodes relay only encrypted envelopes.
     */
    val rendezvousDesc: String get() = t(
        "Un nodo por linea. Son buzones tontos que solo mueven sobres " +
        "cifrados por internet/datos moviles. Puedes autoalojar el tuyo y " +
        "usar varios. No ven tu contenido.",

        "One node per line. They are dumb mailboxes that only relay " +
        "encrypted envelopes over the internet/mobile data. You can " +
        "self-host your own and use several. They never see your content.",

        "Un nœud par ligne. Ce sont de simples boîtes aux lettres qui ne " +
        "font que relayer des enveloppes chiffrées via internet/données " +
        "mobiles. Vous pouvez héberger le vôtre et en utiliser plusieurs. " +
        "Ils ne voient jamais votre contenu.",

        "每行一个节点。它们是只转发加密信封（通过互联网/移动数据）的简单信箱。" +
        "你可以自建并使用多个。它们看不到你的内容。"
    )
    /**
     * A pattern hint with scheme, host and port; only the words for host and port are translated.
     */
    val hostHint: String get() = t(
        "http://host:puerto",
        "http://host:port",
        "http://hôte:port",
        "http://主机:端口"
    )
    /**
     * Label for the node used first.
     */
    val nodeFavoriteLabel: String get() = t(
        "Favorito · se usa primero",
        "Favourite · used first",
        "Favori · utilisé en premier",
        "收藏 · 优先使用"
    )
    /**
     * Says the starred node is used first for everything.
     */
    val nodeFavoriteHint: String get() = t(
        "Toca ☆ para elegir tu servidor favorito: será el que se use " +
        "primero para todo.",

        "Tap ☆ to pick your favourite server: it's the one used first " +
        "for everything.",

        "Touchez ☆ pour choisir votre serveur favori : c'est celui " +
        "utilisé en premier pour tout.",

        "点击 ☆ 选择你的常用服务器：它会被优先用于所有操作。"
    )
    /**
     * Action for going back to the default node list.
     */
    val restoreDefaults: String get() = t(
        "Restaurar originales",
        "Restore defaults",
        "Restaurer par défaut",
        "恢复默认"
    )
    /**
     * Action that measures a node's speed.
     */
    val nodeTestSpeed: String get() = t(
        "Velocidad",
        "Speed",
        "Vitesse",
        "测速"
    )
    /**
     * Action for adding a node.
     */
    val addNode: String get() = t(
        "Añadir nodo",
        "Add node",
        "Ajouter un nœud",
        "添加节点"
    )
    /**
     * Action for removing a node.
     */
    val deleteNode: String get() = t(
        "Eliminar nodo",
        "Remove node",
        "Supprimer le nœud",
        "删除节点"
    )

    /**
     * Generic back label.
     */
    val back: String get() = t(
        "Volver",
        "Back",
        "Retour",
        "返回"
    )
    /**
     * Same four texts as verifyFingerprintAction.
     */
    val verifyFingerprint: String get() = t(
        "Verificar huella",
        "Verify fingerprint",
        "Vérifier l'empreinte",
        "验证指纹"
    )

    /**
     * A separate entry from a11yMore.
     */
    val moreOptions: String get() = t(
        "Mas opciones",
        "More options",
        "Plus d'options",
        "更多选项"
    )
    /**
     * Unmute action for a chat.
     */
    val reactivateNotifs: String get() = t(
        "Reactivar notificaciones",
        "Unmute notifications",
        "Réactiver les notifications",
        "取消静音"
    )
    /**
     * Mute action for a chat.
     */
    val mute: String get() = t(
        "Silenciar",
        "Mute",
        "Mettre en sourdine",
        "静音"
    )
    /**
     * Unblock action.
     */
    val unblock: String get() = t(
        "Desbloquear",
        "Unblock",
        "Débloquer",
        "取消屏蔽"
    )
    /**
     * Block action.
     */
    val block: String get() = t(
        "Bloquear",
        "Block",
        "Bloquer",
        "屏蔽"
    )
    /**
     * Delete-contact action.
     */
    val deleteContact: String get() = t(
        "Eliminar contacto",
        "Delete contact",
        "Supprimer le contact",
        "删除联系人"
    )

    // ── Evidence and blocking ───────────────────────────────────────────────────
    val evidenceMenu: String get() = t(
        "Bloquear y guardar pruebas",
        "Block and save evidence",
        "Bloquer et enregistrer des preuves",
        "拉黑并保存证据"
    )
    /**
     * Group variant, which saves without blocking.
     */
    val evidenceMenuGroup: String get() = t(
        "Guardar pruebas",
        "Save evidence",
        "Enregistrer des preuves",
        "保存证据"
    )
    /**
     * Title of the evidence dialog.
     */
    val evidenceTitle: String get() = t(
        "Guardar pruebas de esta conversación",
        "Save evidence from this chat",
        "Enregistrer des preuves de cette conversation",
        "保存此对话的证据"
    )
    /**
     * Says the file stays on the device, is sent to no one and that the other person is not
     * notified.
     */
    val evidenceText: String get() = t(
        "Se guardará en tu dispositivo un archivo de texto con los últimos " +
        "mensajes de esta conversación, para que puedas conservarlos o " +
        "entregarlos a quien corresponda (por ejemplo, a la policía).\n\n" +
        "El archivo NO se envía a nadie: Nerova no tiene servidores que lean " +
        "conversaciones ni un equipo que revise denuncias. La otra persona " +
        "no recibe ningún aviso.",

        "A text file with the latest messages from this chat will be saved " +
        "on your device, so you can keep it or hand it to whoever is " +
        "appropriate (the police, for example).\n\n" +
        "The file is NOT sent to anyone: Nerova has no servers that read " +
        "conversations and no team that reviews reports. The other person " +
        "is not notified.",

        "Un fichier texte contenant les derniers messages de cette " +
        "conversation sera enregistré sur votre appareil, afin que vous " +
        "puissiez le conserver ou le remettre à qui de droit (la police, " +
        "par exemple).\n\n" +
        "Le fichier n'est envoyé à personne : Nerova n'a ni serveurs qui " +
        "lisent les conversations, ni équipe qui examine les signalements. " +
        "L'autre personne n'est pas prévenue.",

        "系统会在你的设备上保存一个文本文件，内含此对话的最近消息，方便你留存或交给相关方" +
        "（例如警方）。\n\n" +
        "该文件不会发送给任何人：Nerova 没有能读取对话的服务器，也没有审核举报的团队。" +
        "对方不会收到任何通知。"
    )
    /**
     * Says a blocked person is not told and that blocking can be undone from the contact card.
     */
    val evidenceAlsoBlocks: String get() = t(
        "Además se bloqueará a esta persona: dejará de poder escribirte y " +
        "no sabrá que la has bloqueado. Puedes deshacerlo cuando quieras " +
        "desde su ficha.",

        "This person will also be blocked: they won't be able to message " +
        "you and won't know they were blocked. You can undo it any time " +
        "from their contact card.",

        "Cette personne sera également bloquée : elle ne pourra plus vous " +
        "écrire et ne saura pas qu'elle est bloquée. Vous pouvez annuler à " +
        "tout moment depuis sa fiche.",

        "同时会拉黑此人：对方将无法再给你发消息，也不会知道被拉黑。" +
        "你可以随时在其联系人页面撤销。"
    )
    /**
     * Confirm button of the evidence dialog.
     */
    val evidenceConfirm: String get() = t(
        "Guardar",
        "Save",
        "Enregistrer",
        "保存"
    )
    /**
     * Success message.
     */
    val evidenceSaved: String get() = t(
        "Pruebas guardadas en tu dispositivo",
        "Evidence saved on your device",
        "Preuves enregistrées sur votre appareil",
        "证据已保存到你的设备"
    )
    /**
     * Failure message.
     */
    val evidenceFailed: String get() = t(
        "No se pudieron guardar las pruebas",
        "Couldn't save the evidence",
        "Impossible d'enregistrer les preuves",
        "无法保存证据"
    )

    /** Header of the evidence file. [who] is the contact's name;
     *  [whenExported] the date, already formatted. */
    fun evidenceFileHeader(who: String, whenExported: String): String = t(
        "Conversación exportada desde Nerova\n" +
        "Con: $who\n" +
        "Exportado: $whenExported\n\n" +
        "Este archivo lo generó la persona que usa este teléfono, a partir " +
        "de los mensajes que ya podía leer en su dispositivo.\n",

        "Conversation exported from Nerova\n" +
        "With: $who\n" +
        "Exported: $whenExported\n\n" +
        "This file was generated by the person using this phone, from the " +
        "messages they could already read on their device.\n",

        "Conversation exportée depuis Nerova\n" +
        "Avec : $who\n" +
        "Exportée le : $whenExported\n\n" +
        "Ce fichier a été généré par la personne qui utilise ce téléphone, " +
        "à partir des messages qu'elle pouvait déjà lire sur son appareil.\n",

        "从 Nerova 导出的对话\n" +
        "对象：$who\n" +
        "导出时间：$whenExported\n\n" +
        "此文件由使用本手机的人生成，内容来自其设备上本已可读的消息。\n"
    )
    /**
     * Action for saving a received file.
     */
    val saveMedia: String get() = t(
        "Guardar archivo",
        "Save file",
        "Enregistrer le fichier",
        "保存文件"
    )

    // ── Polls ─────────────────────────────────────────────────────────────
    val pollWhoVoted: String get() = t(
        "Ver quién votó",
        "See who voted",
        "Voir qui a voté",
        "查看谁投了票"
    )
    /**
     * Opposite of pollWhoVoted.
     */
    val pollHideVoters: String get() = t(
        "Ocultar votos",
        "Hide votes",
        "Masquer les votes",
        "隐藏投票"
    )
    /**
     * Lowercase, so it fits inside a list of voters.
     */
    val pollNobody: String get() = t(
        "nadie",
        "nobody",
        "personne",
        "无人"
    )

    /** State of a blocked chat, visible to whoever has
     *  blocked it. [name] is the contact's name. */
    fun youBlocked(name: String): String = t(
        "Has bloqueado a $name. No recibes sus mensajes.",
        "You blocked $name. You won't receive their messages.",
        "Vous avez bloqué $name. Vous ne recevrez pas ses messages.",
        "你已屏蔽 $name，将不再收到其消息。"
    )

    /**
     * Same four texts as companionRecording.
     */
    val recording: String get() = t(
        "Grabando…",
        "Recording…",
        "Enregistrement…",
        "录音中…"
    )

    // === Chat / sending / attachments =============================================
    val sendVoiceNote get() = t("Enviar nota de voz", "Send voice note", "Envoyer la note vocale", "发送语音")
    /**
     * Attach action. attachFile is a longer, separate entry.
     */
    val attach get() = t("Adjuntar", "Attach", "Joindre", "附件")
    /**
     * Placeholder for a message not yet decrypted.
     */
    val encryptedMessage get() = t("Mensaje cifrado…", "Encrypted message…", "Message chiffré…", "加密消息…")
    /**
     * Action for starting a voice recording.
     */
    val recordVoiceNote get() = t("Grabar nota de voz", "Record voice note", "Enregistrer une note vocale", "录制语音")
    /**
     * Same four texts as walletSend.
     */
    val send get() = t("Enviar", "Send", "Envoyer", "发送")

    // === Identity verification ==============================================
    fun fingerprintOfTitle(name: String) = t("Huella de $name", "$name's fingerprint", "Empreinte de $name", "$name 的指纹")
    /**
     * name is inserted once; the text tells the user to compare in person or over another channel.
     */
    fun verifyDialogDesc(name: String) = t(
        "Compara estas dos huellas con $name en persona o por otro canal. Si coinciden, marca como verificada.",
        "Compare these two fingerprints with $name in person or over another channel. If they match, mark as verified.",
        "Comparez ces deux empreintes avec $name en personne ou par un autre canal. Si elles correspondent, marquez comme vérifié.",
        "当面或通过其他渠道与 $name 核对这两个指纹。如果一致，标记为已验证。")
    /**
     * name is inserted before a colon.
     */
    fun fingerprintOfLabel(name: String) = t("Huella de $name:", "$name's fingerprint:", "Empreinte de $name :", "$name 的指纹：")
    /**
     * Short label ending in a colon.
     */
    val yourFingerprintShort get() = t("Tu huella:", "Your fingerprint:", "Votre empreinte :", "你的指纹：")
    /**
     * Marks a contact as verified.
     */
    val markVerified get() = t("Marcar verificada", "Mark verified", "Marquer vérifié", "标记为已验证")
    /**
     * Removes the verification.
     */
    val removeVerification get() = t("Quitar verificacion", "Remove verification", "Retirer la vérification", "取消验证")
    /**
     * name is inserted once.
     */
    fun deleteContactTitle(name: String) = t("Eliminar a $name", "Delete $name", "Supprimer $name", "删除 $name")
    /**
     * Says the whole conversation goes with the contact.
     */
    val deleteContactConfirm get() = t(
        "Se eliminara el contacto y toda la conversacion de este dispositivo. ¿Continuar?",
        "The contact and the whole conversation will be removed from this device. Continue?",
        "Le contact et toute la conversation seront supprimés de cet appareil. Continuer ?",
        "该联系人及全部对话将从本设备删除。是否继续？")

    // === Voice note playback ====================
    val playVoiceNote get() = t("Reproducir nota de voz", "Play voice note", "Lire la note vocale", "播放语音")
    /**
     * Label for a voice note.
     */
    val voiceNote get() = t("Nota de voz", "Voice note", "Note vocale", "语音")
    /**
     * Playing state.
     */
    val playingLabel get() = t("Reproduciendo", "Playing", "Lecture", "播放中")
    /**
     * Pause action.
     */
    val pause get() = t("Pausar", "Pause", "Mettre en pause", "暂停")
    /**
     * Paused state.
     */
    val pausedLabel get() = t("En pausa", "Paused", "En pause", "已暂停")
    /**
     * Stop action.
     */
    val stop get() = t("Detener", "Stop", "Arrêter", "停止")
    /**
     * State while decrypting.
     */
    val decrypting get() = t("Descifrando…", "Decrypting…", "Déchiffrement…", "解密中…")
    /**
     * Lowercase noun.
     */
    val image get() = t("imagen", "image", "image", "图片")
    /**
     * Lowercase noun.
     */
    val video get() = t("video", "video", "vidéo", "视频")

    // === Scheduled messages ====================
    val scheduleMessage get() = t("Programar mensaje", "Schedule a message", "Programmer un message", "定时发送消息")
    /**
     * Same four texts as scheduleMessage.
     */
    val scheduleTitle get() = t("Programar mensaje", "Schedule a message", "Programmer un message", "定时发送消息")
    /**
     * Says the node delivers even when the phone is off and that a scheduled message cannot be
     * cancelled.
     */
    val scheduleBody get() = t(
        "El nodo guardará el mensaje cifrado y lo entregará a la hora que elijas, aunque tu móvil esté apagado. Una vez programado no se puede cancelar.",
        "The node will hold the encrypted message and deliver it at the time you pick, even if your phone is off. Once scheduled it cannot be cancelled.",
        "Le nœud conservera le message chiffré et le remettra à l'heure choisie, même si votre téléphone est éteint. Une fois programmé, il ne peut plus être annulé.",
        "节点会保存这条加密消息，并在你选择的时间送达，即使你的手机处于关机状态。一旦设定便无法取消。")
    /**
     * Date field.
     */
    val schedulePickDate get() = t("Fecha", "Date", "Date", "日期")
    /**
     * Time field.
     */
    val schedulePickTime get() = t("Hora", "Time", "Heure", "时间")
    /**
     * Confirm button.
     */
    val scheduleSend get() = t("Programar", "Schedule", "Programmer", "设定")
    /**
     * Shown for an empty message.
     */
    val scheduleEmpty get() = t("Escribe el mensaje que quieres programar.", "Write the message you want to schedule.", "Écrivez le message à programmer.", "请输入要定时发送的消息。")
    /**
     * Shown for a time in the past.
     */
    val schedulePast get() = t("Esa hora ya ha pasado: elige un momento futuro.", "That time has already passed: pick a moment in the future.", "Cette heure est déjà passée : choisissez un moment futur.", "该时间已过：请选择将来的时间。")
    /**
     * States a limit of one year ahead as literal text.
     */
    val scheduleTooFar get() = t("Como mucho se puede programar con un año de antelación.", "You can schedule at most one year ahead.", "On peut programmer au maximum un an à l'avance.", "最多只能提前一年设定。")
    /**
     * Spanish and French put an article before whenText, so whenText reads as a date phrase after
     * it.
     */
    fun scheduledOk(whenText: String) = t("Programado para el $whenText", "Scheduled for $whenText", "Programmé pour le $whenText", "已设定于 $whenText")
    /**
     * whenText is inserted after an envelope emoji.
     */
    fun scheduledBubble(whenText: String) = t("✉️ programado · $whenText", "✉️ scheduled · $whenText", "✉️ programmé · $whenText", "✉️ 已设定 · $whenText")
    /**
     * Says the message was sent at once when the node cannot schedule it.
     */
    val scheduleUnsupportedNode get() = t(
        "Tu nodo no sabe programar mensajes (hace falta 1.14.0-py): se ha enviado ya.",
        "Your node cannot schedule messages (1.14.0-py needed): it has been sent right away.",
        "Votre nœud ne sait pas programmer les messages (1.14.0-py requis) : il a été envoyé tout de suite.",
        "你的节点不支持定时发送（需要 1.14.0-py）：消息已立即发出。")

    // === Delivery status per message =====================
    val delivered get() = t("✓ entregado", "✓ delivered", "✓ livré", "✓ 已送达")
    /**
     * Visual state with an arrow.
     */
    val sentToNode get() = t("↑ enviado", "↑ sent", "↑ envoyé", "↑ 已发出")
    /**
     * Visual state with an hourglass sign.
     */
    val queued get() = t("⧗ en cola", "⧗ queued", "⧗ en file", "⧗ 排队中")
    /**
     * Visual state with a double check mark.
     */
    val readReceipt get() = t("✓✓ leído", "✓✓ read", "✓✓ lu", "✓✓ 已读")

    // === Message deletion ("for me" / "for everyone") ===
    val deleteMessageTitle get() = t("Eliminar mensaje", "Delete message", "Supprimer le message", "删除消息")
    /**
     * Deletes only here.
     */
    val deleteForMe get() = t("Eliminar para mí", "Delete for me", "Supprimer pour moi", "为我删除")
    /**
     * Deletes for the other side too.
     */
    val deleteForEveryone get() = t("Eliminar para todos", "Delete for everyone", "Supprimer pour tous", "为所有人删除")

    // === Pinned messages (pin) ============================
    val pinMessage get() = t("Fijar mensaje", "Pin message", "Épingler le message", "置顶消息")
    /**
     * Unpin action.
     */
    val unpinMessage get() = t("Desfijar", "Unpin", "Détacher", "取消置顶")
    /**
     * Banner label.
     */
    val pinnedLabel get() = t("Mensaje fijado", "Pinned message", "Message épinglé", "置顶消息")
    /**
     * Question before one of the three durations.
     */
    val pinChooseDuration get() = t("¿Cuánto tiempo fijado?", "Pin for how long?", "Épingler pour combien de temps ?", "置顶多长时间？")
    /**
     * Says only admins pin in groups.
     */
    val pinOnlyAdmins get() = t("Solo los administradores pueden fijar mensajes en el grupo", "Only admins can pin messages in the group", "Seuls les administrateurs peuvent épingler des messages dans le groupe", "只有管理员可以在群组中置顶消息")
    /**
     * Pin duration of 24 hours.
     */
    val pin24h get() = t("24 horas", "24 hours", "24 heures", "24 小时")
    /**
     * Pin duration of seven days.
     */
    val pin7d get() = t("7 días", "7 days", "7 jours", "7 天")
    /**
     * Pin duration of one month.
     */
    val pin1month get() = t("1 mes", "1 month", "1 mois", "1 个月")
    /**
     * Preview for a pinned file.
     */
    val pinPreviewFile get() = t("📎 Archivo", "📎 File", "📎 Fichier", "📎 文件")
    /**
     * Preview for a pinned contact.
     */
    val pinPreviewContact get() = t("👤 Contacto", "👤 Contact", "👤 Contact", "👤 联系人")
    /**
     * Preview for a pinned poll.
     */
    val pinPreviewPoll get() = t("📊 Encuesta", "📊 Poll", "📊 Sondage", "📊 投票")
    /**
     * Fallback preview.
     */
    val pinPreviewGeneric get() = t("Mensaje", "Message", "Message", "消息")

    // === Settings — translation ===============
    val advancedSettings get() = t("Configuración avanzada", "Advanced settings", "Paramètres avancés", "高级设置")
    /**
     * Toggle for translating received messages.
     */
    val autoTranslateTitle get() = t("Traducir mensajes recibidos", "Translate received messages", "Traduire les messages reçus", "翻译收到的消息")
    /**
     * Says translation runs on the node and the original text is kept.
     */
    val autoTranslateDesc get() = t("La traducción la hace el nodo (Azure); el texto original se conserva", "Translation runs on the node (Azure); the original text is kept", "La traduction se fait sur le nœud (Azure) ; le texte original est conservé", "翻译在节点上进行（Azure）；保留原文")
    /**
     * Source language field.
     */
    val translateFrom get() = t("Idioma de origen", "Source language", "Langue source", "源语言")
    /**
     * Target language field.
     */
    val translateTo get() = t("Idioma de destino", "Target language", "Langue cible", "目标语言")
    /**
     * Automatic detection choice.
     */
    val translateAuto get() = t("Automático (detectar)", "Automatic (detect)", "Automatique (détecter)", "自动（检测）")
    /**
     * Progress while translating.
     */
    val translating get() = t("Traduciendo…", "Translating…", "Traduction…", "翻译中…")

    // === "Open with" ===============================
    val openWith get() = t("Abrir con", "Open with", "Ouvrir avec", "打开方式")
    /**
     * Play action.
     */
    val play get() = t("Reproducir", "Play", "Lire", "播放")
    /**
     * States about 45 MB, unlike the 25 MB in fileTooBig.
     */
    val fileTooLarge get() = t("Archivo demasiado grande (max ~45 MB)", "File too large (max ~45 MB)", "Fichier trop volumineux (max ~45 Mo)", "文件过大（最大约 45 MB）")
    // === Attachment, recording and opening errors ===================
    val couldNotAttach get() = t("No se pudo adjuntar", "Could not attach", "Impossible de joindre", "无法附加")
    /**
     * Failure to start recording.
     */
    val couldNotStartRec get() = t("No se pudo iniciar la grabacion", "Could not start recording", "Impossible de démarrer l'enregistrement", "无法开始录音")
    /**
     * Shown when microphone permission is refused.
     */
    val micDenied get() = t("Permiso de microfono denegado", "Microphone permission denied", "Permission micro refusée", "麦克风权限被拒绝")
    /**
     * Shown for a recording with no content.
     */
    val emptyRecording get() = t("Grabacion vacia", "Empty recording", "Enregistrement vide", "录音为空")
    /**
     * Send failure for a voice note.
     */
    val couldNotSendVoice get() = t("No se pudo enviar la nota de voz", "Could not send voice note", "Impossible d'envoyer la note vocale", "无法发送语音")
    /**
     * Playback failure.
     */
    val couldNotPlay get() = t("No se pudo reproducir", "Could not play", "Lecture impossible", "无法播放")
    /**
     * Failure to open an image.
     */
    val couldNotOpenImage get() = t("No se pudo abrir la imagen", "Could not open image", "Impossible d'ouvrir l'image", "无法打开图片")
    /**
     * Failure to open a video.
     */
    val couldNotOpenVideo get() = t("No se pudo abrir el video", "Could not open video", "Impossible d'ouvrir la vidéo", "无法打开视频")
    /**
     * Download failure.
     */
    val couldNotDownload get() = t("No se pudo descargar", "Could not download", "Téléchargement impossible", "无法下载")
    /**
     * Shown when no app can open the file.
     */
    val noAppToOpen get() = t("No hay ninguna app para abrir este archivo", "No app to open this file", "Aucune app pour ouvrir ce fichier", "没有可打开此文件的应用")
    /**
     * Generic open failure.
     */
    val couldNotOpen get() = t("No se pudo abrir", "Could not open", "Ouverture impossible", "无法打开")

    /**
     * Status line label.
     */
    val evbevanActive get() = t("Dicra activo", "Dicra active", "Dicra actif", "Dicra 运行中")
    /**
     * Says messages are being received end to end encrypted.
     */
    val e2eReceiving get() = t("Cifrado de extremo a extremo · recibiendo mensajes",
        "End-to-end encrypted · receiving messages", "Chiffré de bout en bout · réception des messages", "端到端加密 · 正在接收消息")

    /**
     * Name of the status channel.
     */
    val statusChannelName get() = t("Estado de Dicra", "Dicra status", "État de Dicra", "Dicra 状态")
    /**
     * Says the notification keeps the app active.
     */
    val statusChannelDesc get() = t("Notificacion permanente que mantiene la app activa",
        "Persistent notification that keeps the app active", "Notification permanente qui garde l'app active", "保持应用运行的常驻通知")

    /**
     * n is inserted with one form for every count.
     */
    fun widgetUnread(n: Int) = t("$n sin leer", "$n unread", "$n non lus", "$n 条未读")
    /**
     * Empty widget state.
     */
    val widgetNoUnread get() = t("Sin mensajes nuevos", "No new messages", "Aucun nouveau message", "没有新消息")
    /**
     * Widget text that hides content while the lock is on.
     */
    val widgetLocked get() = t("🔒 Mensajes ocultos (bloqueo activado)",
        "🔒 Messages hidden (app lock on)", "🔒 Messages masqués (verrouillage activé)", "🔒 消息已隐藏（已启用锁定）")

    /**
     * Channel name for messages.
     */
    val messagesChannel get() = t("Mensajes", "Messages", "Messages", "消息")
    /**
     * Channel description for messages.
     */
    val messagesChannelDesc get() = t("Avisos de mensajes entrantes", "Incoming message alerts", "Alertes de messages entrants", "新消息提醒")
    /**
     * Channel name for calls.
     */
    val callsChannel get() = t("Llamadas", "Calls", "Appels", "通话")
    /**
     * Channel description for calls.
     */
    val callsChannelDesc get() = t("Llamadas entrantes", "Incoming calls", "Appels entrants", "来电提醒")

    val upToggle get() = t("Notificaciones instantáneas (UnifiedPush)",
        "Instant notifications (UnifiedPush)", "Notifications instantanées (UnifiedPush)", "即时通知（UnifiedPush）")
    /**
     * Says the built-in mode needs no extra install.
     */
    val upDesc get() = t(
        "Avisos al momento aunque el sistema duerma la app. Funciona sola, sin Google y sin instalar nada.",
        "Instant alerts even when the system puts the app to sleep. Works on its own — no Google, nothing to install.",
        "Alertes instantanées même si le système endort l'app. Fonctionne seule, sans Google et sans rien installer.",
        "即使系统休眠本应用也能即时提醒。独立运行，无需 Google，也无需安装任何东西。")
    /**
     * Status showing the built-in mode is active.
     */
    val upActiveIntegrated get() = t("Activo (modo integrado) ✓",
        "Active (built-in mode) ✓", "Actif (mode intégré) ✓", "已启用（内置模式）✓")


    /**
     * Status once an endpoint has been received.
     */
    val upActive: String get() = t("Activo — endpoint recibido ✓", "Active — endpoint received ✓", "Actif — endpoint reçu ✓", "已启用 — 已收到 endpoint ✓")
    /**
     * Status while waiting for a distributor.
     */
    val upWaiting: String get() = t("Esperando al distribuidor…", "Waiting for the distributor…", "En attente du distributeur…", "等待分发器…")
    /**
     * Title of the chooser.
     */
    val upPickTitle: String get() = t("Notificaciones instantáneas", "Instant notifications", "Notifications instantanées", "即时通知")
    /**
     * Toggle for relaying calls.
     */
    val relayCallsToggle: String get() = t("Llamadas por el nodo (red restringida)", "Route calls through the node (restricted network)", "Appels via le nœud (réseau restreint)", "通过节点中转通话（受限网络）")
    /**
     * Names port 443 as literal text and says relaying hides the IP at the cost of more latency.
     */
    val relayCallsDesc: String get() = t("Envía todo el audio por el relay del nodo, en el puerto 443, en vez de intentar conexión directa. Úsalo donde las llamadas se bloqueen; también oculta tu IP a la otra persona. A cambio: algo más de latencia.",
        "Sends all call audio through the node's relay on port 443 instead of trying a direct connection. Use it where calls get blocked; it also hides your IP from the other person. Trade-off: a bit more latency.",
        "Envoie tout l'audio via le relais du nœud sur le port 443 au lieu d'une connexion directe. À utiliser là où les appels sont bloqués ; masque aussi votre IP. En échange : un peu plus de latence.",
        "将通话音频全部经由节点在 443 端口中转，而不尝试直连。适用于通话被封锁的网络；同时对对方隐藏你的 IP。代价：延迟略高。")
    /**
     * Toggle for padding.
     */
    val stealthToggle: String get() = t("Modo sigiloso (red vigilada)", "Stealth mode (monitored network)", "Mode furtif (réseau surveillé)", "隐身模式（受监控网络）")
    /**
     * Says padding hides message sizes at the cost of some extra data.
     */
    val stealthDesc: String get() = t("Rellena tus mensajes con el nodo hasta tamaños fijos para que un observador de red no pueda deducir nada por el tamaño de lo que envías o recibes (el contenido ya va cifrado). No cambia con quién hablas ni qué dices; solo disfraza la forma del tráfico. A cambio: gasta algo más de datos.",
        "Pads your traffic with the node to fixed sizes so a network observer can't infer anything from the size of what you send or receive (the content is already encrypted). It doesn't change who you talk to or what you say; it just disguises the shape of the traffic. Trade-off: uses a bit more data.",
        "Complète votre trafic avec le nœud jusqu'à des tailles fixes pour qu'un observateur réseau ne puisse rien déduire de la taille de ce que vous envoyez ou recevez (le contenu est déjà chiffré). Cela ne change ni vos interlocuteurs ni vos messages ; cela masque juste la forme du trafic. En échange : un peu plus de données.",
        "将你与节点之间的流量填充到固定大小，使网络观察者无法从你收发内容的大小推断出任何信息（内容本已加密）。它不改变你与谁通话或说了什么，只是掩盖流量的形状。代价：略微多耗流量。")
    /**
     * Two paragraphs split by \n\n, describing the built-in mode and the distributor option.
     */
    val upPickBody: String get() = t("El modo integrado no necesita nada más: la app mantiene su propia conexión y, si el sistema la duerme, un despertador propio la revive cada pocos minutos.\n\nSi ya usas una app distribuidora de UnifiedPush (ntfy, NextPush…), puedes apoyarte en ella para que los avisos lleguen aún más rápido con menos batería.",
        "Built-in mode needs nothing else: the app keeps its own connection alive and, if the system sleeps it, its own alarm wakes it every few minutes.\n\nIf you already use a UnifiedPush distributor app (ntfy, NextPush…), you can lean on it for even faster alerts with less battery.",
        "Le mode intégré ne nécessite rien d'autre : l'app garde sa propre connexion et, si le système l'endort, sa propre alarme la réveille régulièrement.\n\nSi vous utilisez déjà un distributeur UnifiedPush (ntfy, NextPush…), vous pouvez vous appuyer dessus pour des alertes encore plus rapides.",
        "内置模式无需其他任何东西：应用保持自己的连接；若被系统休眠，其自带的闹钟会每隔几分钟将其唤醒。\n\n如果你已在使用 UnifiedPush 分发器应用（ntfy、NextPush 等），可以借助它获得更快、更省电的提醒。")
    /**
     * Choice of the built-in mode.
     */
    val upUseIntegrated: String get() = t("Usar el modo integrado", "Use built-in mode", "Utiliser le mode intégré", "使用内置模式")
    /**
     * Choice of a distributor.
     */
    val upUseDistributor: String get() = t("Usar un distribuidor", "Use a distributor", "Utiliser un distributeur", "使用分发器")
    /**
     * Same Spanish as storyReplyHint, with different English.
     */
    val replyHint: String get() = t("Escribe una respuesta…", "Type a reply…", "Écrire une réponse…", "输入回复…")
    /**
     * Failure to process an image.
     */
    val couldNotProcessImage: String get() = t("No se pudo procesar la imagen", "Could not process the image", "Impossible de traiter l'image", "无法处理图片")
    /**
     * Says a node is needed to send files.
     */
    val configureNodeForFiles: String get() = t("Configura un nodo rendezvous para enviar archivos", "Set a rendezvous node to send files", "Configurez un nœud rendezvous pour envoyer des fichiers", "请先设置汇合节点以发送文件")
    /**
     * Failure while sending a file.
     */
    val errorSendingFile: String get() = t("Error al enviar el archivo", "Error sending file", "Erreur d'envoi du fichier", "发送文件出错")
    /**
     * Generic send failure.
     */
    val errorSending: String get() = t("Error al enviar", "Error sending", "Erreur d'envoi", "发送出错")
    /**
     * msg is a nullable String; Kotlin's string template writes a null as the word null.
     */
    fun nodeUnavailable(msg: String?): String = t("Nodo no disponible: $msg", "Node unavailable: $msg", "Nœud indisponible : $msg", "节点不可用：$msg")
    /**
     * name is inserted once; the reason given is an encryption failure.
     */
    fun msgDiscardedCrypto(name: String): String = t("Mensaje descartado de $name: cifrado invalido", "Message from $name discarded: invalid encryption", "Message de $name rejeté : chiffrement invalide", "已丢弃 $name 的消息：加密无效")
    /**
     * id is inserted before an ellipsis inside the parentheses.
     */
    fun msgIgnoredUnknown(id: String): String = t("Mensaje ignorado de un desconocido ($id…)", "Ignored message from an unknown sender ($id…)", "Message ignoré d'un inconnu ($id…)", "已忽略来自未知发件人的消息（$id…）")
    /**
     * Same shape as msgDiscardedCrypto, with a signature reason.
     */
    fun msgDiscardedSig(name: String): String = t("Mensaje descartado de $name: firma invalida", "Message from $name discarded: invalid signature", "Message de $name rejeté : signature invalide", "已丢弃 $name 的消息：签名无效")
    /**
     * Shown when there is no identity.
     */
    val noIdentity: String get() = t("Sin identidad", "No identity", "Aucune identité", "无身份")
    /**
     * Fallback name for an unknown contact.
     */
    val unknownContact: String get() = t("Contacto desconocido", "Unknown contact", "Contact inconnu", "未知联系人")
    /**
     * Failure to read a card.
     */
    val couldNotReadCard: String get() = t("No se pudo leer la tarjeta de contacto", "Could not read the contact card", "Impossible de lire la carte de contact", "无法读取联系人名片")
    /**
     * Says the identifier does not match the keys.
     */
    val invalidCard: String get() = t("Tarjeta invalida: el identificador no coincide con las claves", "Invalid card: the ID does not match the keys", "Carte invalide : l'identifiant ne correspond pas aux clés", "名片无效：标识与密钥不匹配")
    /**
     * Shown when the user scans their own card.
     */
    val yourOwnCard: String get() = t("Esa es tu propia tarjeta", "That's your own card", "C'est votre propre carte", "这是你自己的名片")
    /**
     * Shown when no node is available for a download.
     */
    val noNodeToDownload: String get() = t("No hay nodo para descargar", "No node to download from", "Aucun nœud pour télécharger", "没有可下载的节点")
    /**
     * Shown when a message carries no file.
     */
    val msgNoFile: String get() = t("Mensaje sin archivo", "Message has no file", "Message sans fichier", "消息不含文件")
    /**
     * Shown when a file key is missing.
     */
    val missingFileKey: String get() = t("Falta la clave del archivo", "Missing file key", "Clé de fichier manquante", "缺少文件密钥")
    /**
     * Shown when a file nonce is missing.
     */
    val missingFileNonce: String get() = t("Falta el nonce del archivo", "Missing file nonce", "Nonce de fichier manquant", "缺少文件随机数")
    /**
     * Same text in es, en and fr.
     */
    val webSessionsButton: String get() = t("Ostrel Web", "Ostrel Web", "Ostrel Web", "Ostrel 网页版")
    /**
     * Same four texts as webSessionsButton.
     */
    val webSessionsTitle: String get() = t("Ostrel Web", "Ostrel Web", "Ostrel Web", "Ostrel 网页版")
    /**
     * Quotes the link action in each language, matching webLinkSession.
     */
    val webSessionsInfo: String get() = t("Usa Ostrel desde el navegador de tu ordenador. Abre web.ostrel.example, pulsa «Vincular sesión» y escanea el código QR que aparece en la pantalla.", "Use Ostrel from your computer's browser. Open web.ostrel.example, tap “Link session” and scan the QR code shown on the screen.", "Utilisez Ostrel depuis le navigateur de votre ordinateur. Ouvrez web.ostrel.example, touchez « Relier une session » et scannez le code QR affiché à l'écran.", "在电脑浏览器中使用 Ostrel。打开 web.ostrel.example，点按「绑定会话」并扫描屏幕上的二维码。")
    /**
     * Says the phone must stay on and that closing the tab ends the session.
     */
    val webSecurityNote: String get() = t("Los mensajes se espejan cifrados de extremo a extremo entre tu teléfono y el navegador; el teléfono debe estar encendido y con conexión. Cerrar la pestaña termina la sesión en el navegador.", "Messages are mirrored end-to-end encrypted between your phone and the browser; the phone must be on and connected. Closing the tab ends the session in the browser.", "Les messages sont reflétés chiffrés de bout en bout entre votre téléphone et le navigateur ; le téléphone doit être allumé et connecté. Fermer l'onglet termine la session du navigateur.", "消息在你的手机与浏览器之间以端到端加密方式镜像；手机需保持开机并联网。关闭标签页即结束浏览器中的会话。")
    /**
     * Label quoted in webSessionsInfo.
     */
    val webLinkSession: String get() = t("Vincular sesión", "Link session", "Relier une session", "绑定会话")
    /**
     * Prompt over the scanner for web linking.
     */
    val webScanPrompt: String get() = t("Escanea el código QR de web.ostrel.example", "Scan the QR code at web.ostrel.example", "Scannez le code QR de web.ostrel.example", "扫描 web.ostrel.example 上的二维码")
    /**
     * Empty state of the session list.
     */
    val webNoSessions: String get() = t("No hay sesiones vinculadas.", "No linked sessions.", "Aucune session reliée.", "没有已绑定的会话。")
    /**
     * Heading of the session list.
     */
    val webSessionsListTitle: String get() = t("Sesiones abiertas", "Open sessions", "Sessions ouvertes", "已打开的会话")
    /**
     * name is inserted after a colon.
     */
    fun webLinked(name: String): String = t("Sesión vinculada: $name", "Session linked: $name", "Session reliée : $name", "会话已绑定：$name")
    /**
     * Rejection text for a QR of another kind.
     */
    val webNotALinkQr: String get() = t("Ese QR no es de Ostrel Web (usa el de web.ostrel.example)", "That QR is not from Ostrel Web (use the one at web.ostrel.example)", "Ce QR ne vient pas de Ostrel Web (utilisez celui de web.ostrel.example)", "该二维码不是 Ostrel 网页版的（请使用 web.ostrel.example 上的二维码）")
    /**
     * Label for when a session was linked.
     */
    val webLinkedAt: String get() = t("Vinculada", "Linked", "Reliée", "绑定于")
    /**
     * Label for last activity.
     */
    val webLastActive: String get() = t("Última actividad", "Last active", "Dernière activité", "最近活动")
    /**
     * Same four texts as deviceRevoke and companionLogout.
     */
    val webRevoke: String get() = t("Cerrar sesión", "Log out", "Fermer la session", "退出登录")
    /**
     * Confirmation question before logging out.
     */
    val webRevokeConfirmTitle: String get() = t("¿Cerrar esta sesión web?", "Close this web session?", "Fermer cette session web ?", "关闭此网页会话？")
    /**
     * Says the browser forgets the mirrored history.
     */
    val webRevokeConfirmText: String get() = t("El navegador dejará de recibir tus mensajes y olvidará el historial espejado.", "The browser will stop receiving your messages and forget the mirrored history.", "Le navigateur ne recevra plus vos messages et oubliera l'historique miroir.", "该浏览器将不再接收你的消息，并忘记镜像的聊天记录。")

    // --- Other verified devices ---
    val otherDevicesButton: String get() = t("Otros dispositivos verificados", "Other verified devices", "Autres appareils vérifiés", "其他已验证设备")
    /**
     * Same four texts as otherDevicesButton.
     */
    val otherDevicesTitle: String get() = t("Otros dispositivos verificados", "Other verified devices", "Autres appareils vérifiés", "其他已验证设备")
    /**
     * Quotes the welcome-screen option, matching logInFromAnotherPhone.
     */
    val otherDevicesInfo: String get() = t("Usa tu cuenta desde otro móvil con Ostrel instalado. En el OTRO móvil, elige «Iniciar sesión desde otro móvil» en la pantalla de bienvenida y escanea aquí el código QR que te muestre.", "Use your account from another phone with Ostrel installed. On the OTHER phone, pick “Log in from another phone” on the welcome screen and scan the QR code it shows here.", "Utilisez votre compte depuis un autre téléphone avec Ostrel installé. Sur l'AUTRE téléphone, choisissez « Se connecter depuis un autre téléphone » sur l'écran d'accueil et scannez ici le code QR affiché.", "在另一部安装了 Ostrel 的手机上使用你的账户。在那部手机上，于欢迎界面选择「从其他手机登录」，然后在此处扫描它显示的二维码。")


    // -----------------------------------------------------------------
    // Device linking (multi-device).
    // -----------------------------------------------------------------

    /** Warning about what a linked device can see and do. */
    val otherDevicesSecurityNote: String get() = t(
        "Las conversaciones se espejan cifradas de extremo a extremo entre este móvil y " +
        "el otro; este móvil debe estar encendido y con conexión. ⚠️ El otro dispositivo " +
        "puede leer y responder tus chats y, si tienes cartera cripto, COMPARTE LAS MISMAS " +
        "CARTERAS (Bitcoin, Ethereum, Solana…) y puede gastar tus fondos. " +
        "Vincula solo un móvil tuyo y de tu confianza.",
        "Conversations are mirrored end-to-end encrypted between this phone and the other " +
        "one; this phone must be on and connected. ⚠️ The other device can read and reply " +
        "to your chats and, if you have a crypto wallet, it SHARES THE SAME WALLETS " +
        "(Bitcoin, Ethereum, Solana…) and can spend your funds. Only link a phone of " +
        "your own that you trust.",
        "Les conversations sont reflétées chiffrées de bout en bout entre ce téléphone " +
        "et l'autre ; ce téléphone doit être allumé et connecté. ⚠️ L'autre appareil " +
        "peut lire et répondre à vos discussions et, si vous avez un portefeuille crypto, " +
        "il PARTAGE LES MÊMES PORTEFEUILLES (Bitcoin, Ethereum, Solana…) et peut " +
        "dépenser vos fonds. Ne reliez qu'un téléphone qui vous appartient et en qui " +
        "vous avez confiance.",
        "会话在本机与另一部设备之间以端到端加密方式镜像；本机需保持开机并联网。" +
        "⚠️ 另一台设备可以读取并回复你的聊天；如果你有加密钱包，它将共享同一批钱包（比特币、以太坊、Solana…）并能动用你的资金。" +
        "只绑定你自己且信任的手机。"
    )

    /**
     * deviceLinkStep3 quotes this label.
     */
    val deviceLinkSession: String get() = t("Vincular dispositivo", "Link device", "Relier un appareil", "绑定设备")

    /**
     * Prompt over the scanner for device linking.
     */
    val deviceScanPrompt: String get() = t("Escanea el código QR del otro móvil", "Scan the QR code on the other phone", "Scannez le code QR de l'autre téléphone", "扫描另一部手机上的二维码")

    /**
     * Empty state of the device list.
     */
    val deviceNoSessions: String get() = t("No hay dispositivos vinculados.", "No linked devices.", "Aucun appareil relié.", "没有已绑定的设备。")

    /**
     * Heading of the device list.
     */
    val deviceSessionsListTitle: String get() = t("Dispositivos vinculados", "Linked devices", "Appareils reliés", "已绑定的设备")

    /**
     * name is inserted after a colon.
     */
    fun deviceLinked(name: String): String = t(
        "Dispositivo vinculado: $name", "Device linked: $name", "Appareil relié : $name", "设备已绑定：$name")

    /**
     * Names the option that creates the right QR, matching logInFromAnotherPhone.
     */
    val devNotALinkQr: String get() = t(
        "Ese QR no es de vinculación de dispositivo (ábrelo desde «Iniciar sesión desde otro móvil»)",
        "That QR is not a device-linking code (open it from “Log in from another phone”)",
        "Ce QR code n'est pas un code de liaison d'appareil (ouvrez-le depuis « Se connecter depuis un autre téléphone »)",
        "该二维码不是设备绑定码（请从「从其他手机登录」打开）")
    /**
     * Same four texts as webRevoke.
     */
    val deviceRevoke: String get() = t("Cerrar sesión", "Log out", "Fermer la session", "退出登录")
    /**
     * Confirmation question before logging a device out.
     */
    val deviceRevokeConfirmTitle: String get() = t("¿Cerrar la sesión de este dispositivo?", "Close this device's session?", "Fermer la session de cet appareil ?", "关闭此设备的会话？")
    /**
     * Says the device must link again to be used.
     */
    val deviceRevokeConfirmText: String get() = t(
        "Ese móvil dejará de recibir tus mensajes y olvidará el historial espejado. " +
        "Tendrá que vincularse de nuevo para volver a usar tu cuenta.",
        "That phone will stop receiving your messages and forget the mirrored history. " +
        "It will need to link again to use your account.",
        "Ce téléphone cessera de recevoir vos messages et oubliera l'historique reflété. " +
        "Il devra se relier à nouveau pour réutiliser votre compte.",
        "该手机将不再接收你的消息，并忘记镜像的聊天记录。它需要重新绑定才能再次使用你的账户。")

    /**
     * Quoted by otherDevicesInfo and devNotALinkQr.
     */
    val logInFromAnotherPhone: String get() = t("Iniciar sesión desde otro móvil", "Log in from another phone", "Se connecter depuis un autre téléphone", "从其他手机登录")

    /** What the new device is doing while it waits for the other phone. */
    val deviceLinkWaitingTitle: String get() = t("Vincular con tu otro móvil", "Link with your other phone", "Relier à votre autre téléphone", "与你的另一部手机绑定")
    /**
     * First step of linking.
     */
    val deviceLinkStep1: String get() = t("Abre Dicra en tu OTRO móvil (el que ya tiene tu cuenta)", "Open Dicra on your OTHER phone (the one that already has your account)", "Ouvrez Dicra sur votre AUTRE téléphone (celui qui a déjà votre compte)", "在你的另一部手机上打开 Dicra（已经登录你账户的那一部）")
    /**
     * Literal menu path, not built from tabIdentity or otherDevicesButton.
     */
    val deviceLinkStep2: String get() = t("Identidad → Otros dispositivos verificados", "Identity → Other verified devices", "Identité → Autres appareils vérifiés", "身份 → 其他已验证设备")
    /**
     * Quotes deviceLinkSession.
     */
    val deviceLinkStep3: String get() = t("Pulsa «Vincular dispositivo» y escanea este código", "Tap “Link device” and scan this code", "Touchez « Relier un appareil » et scannez ce code", "点按「绑定设备」并扫描此码")
    /**
     * Lowercase waiting state.
     */
    val deviceLinkWaiting: String get() = t("esperando vinculación…", "waiting to be linked…", "en attente de liaison…", "等待绑定…")
    /**
     * Says cancelling creates a new identity.
     */
    val deviceLinkCancel: String get() = t("Cancelar y crear identidad nueva", "Cancel and create a new identity", "Annuler et créer une nouvelle identité", "取消并创建新身份")

    // ----- Companion (mirror) device screens -----

    val companionNotice: String get() = t("Este dispositivo espeja las conversaciones de tu otro móvil: tiene que estar encendido y con conexión. Las llamadas se hablan allí.", "This device mirrors your other phone's conversations: it must be on and connected. Calls are spoken there.", "Cet appareil reflète les conversations de votre autre téléphone : il doit être allumé et connecté. Les appels se tiennent là-bas.", "此设备镜像你另一部手机的会话：该手机需保持开机并联网。通话在那部手机上进行。")
    /**
     * Empty list state on the mirror device.
     */
    val companionEmptyList: String get() = t("Sin conversaciones todavía. Se sincronizan desde tu otro móvil.", "No conversations yet. They sync from your other phone.", "Pas encore de conversations. Elles se synchronisent depuis votre autre téléphone.", "还没有会话。它们会从你的另一部手机同步过来。")
    /**
     * Placeholder when no chat is chosen.
     */
    val companionEmptyChat: String get() = t("Elige una conversación", "Pick a conversation", "Choisissez une conversation", "选择一个会话")
    /**
     * Lowercase suffix for content available only on the other phone.
     */
    val companionOnPhone: String get() = t("disponible en tu otro móvil", "available on your other phone", "disponible sur votre autre téléphone", "请在你的另一部手机上查看")

    // Tile labels for media messages.
    val companionPhoto: String get() = t("📷 Foto", "📷 Photo", "📷 Photo", "📷 照片")
    /**
     * Tile label for a video.
     */
    val companionVideo: String get() = t("📹 Vídeo", "📹 Video", "📹 Vidéo", "📹 视频")
    /**
     * Tile label for a voice note.
     */
    val companionVoice: String get() = t("🎤 Nota de voz", "🎤 Voice note", "🎤 Note vocale", "🎤 语音留言")
    /**
     * Tile label for a file.
     */
    val companionFile: String get() = t("📎 Archivo", "📎 File", "📎 Fichier", "📎 文件")

    /** A file that can no longer be downloaded. */
    val companionFileGone: String get() = t(
        "No se pudo descargar. Los archivos caducan a las 72 h; sigue en tu otro móvil.",
        "Couldn't download it. Files expire after 72 h; it's still on your other phone.",
        "Téléchargement impossible. Les fichiers expirent au bout de 72 h ; il reste sur votre autre téléphone.",
        "无法下载。文件 72 小时后过期；它仍在你的另一部手机上。")

    /**
     * Tap hint on a tile.
     */
    val companionTapToOpen: String get() = t("Toca para abrir", "Tap to open", "Touchez pour ouvrir", "点按打开")
    /**
     * Download progress on a tile.
     */
    val companionDownloading: String get() = t("Descargando…", "Downloading…", "Téléchargement…", "正在下载…")

    /**
     * Same four texts as recording.
     */
    val companionRecording: String get() = t("Grabando…", "Recording…", "Enregistrement…", "正在录音…")
    /**
     * Hint to hold to record.
     */
    val companionRecordHint: String get() = t("Mantén pulsado para grabar", "Hold to record", "Maintenez pour enregistrer", "按住录音")
    /**
     * Shown when microphone permission is missing.
     */
    val companionMicDenied: String get() = t("Hace falta el permiso de micrófono para grabar.", "Microphone permission is needed to record.", "L'autorisation du microphone est nécessaire pour enregistrer.", "录音需要麦克风权限。")

    /**
     * Action for sending a photo.
     */
    val companionSendPhoto: String get() = t("Enviar foto", "Send photo", "Envoyer une photo", "发送照片")
    /**
     * Menu label.
     */
    val companionMenu: String get() = t("Menú", "Menu", "Menu", "菜单")
    /**
     * Action for resyncing.
     */
    val companionRefresh: String get() = t("Resincronizar", "Resync", "Resynchroniser", "重新同步")
    /**
     * Log-out label.
     */
    val companionLogout: String get() = t("Cerrar sesión", "Log out", "Fermer la session", "退出登录")
    /**
     * Confirmation question before logging out.
     */
    val companionLogoutConfirmTitle: String get() = t("¿Cerrar esta sesión?", "Close this session?", "Fermer cette session ?", "关闭此会话？")
    /**
     * Says the other phone is not affected.
     */
    val companionLogoutConfirmBody: String get() = t(
        "Este dispositivo olvidará las claves y el historial espejado. " +
        "Tu otro móvil no se ve afectado.",
        "This device will forget the keys and the mirrored history. " +
        "Your other phone is not affected.",
        "Cet appareil oubliera les clés et l'historique reflété. " +
        "Votre autre téléphone n'est pas affecté.",
        "此设备将忘记密钥和镜像的聊天记录。你的另一部手机不受影响。")

    /** This session was closed from the other phone (or revoked). */
    val companionRevokedTitle: String get() = t("Sesión cerrada", "Session closed", "Session fermée", "会话已关闭")
    /**
     * Says the user can link again at any time.
     */
    val companionRevokedBody: String get() = t(
        "Esta sesión se cerró desde el otro móvil (o se revocó). " +
        "Puedes vincular de nuevo cuando quieras.",
        "This session was closed from the other phone (or revoked). " +
        "You can link again anytime.",
        "Cette session a été fermée depuis l'autre téléphone (ou révoquée). " +
        "Vous pouvez la relier à nouveau à tout moment.",
        "该会话已从另一部手机关闭（或被撤销）。你可以随时重新绑定。")

    /** A call was accepted here; the talking happens on the other phone. */
    val companionCallAccepted: String get() = t(
        "Llamada aceptada — continúa en tu otro móvil para hablar",
        "Call accepted — go to your other phone to talk",
        "Appel accepté — allez sur votre autre téléphone pour parler",
        "通话已接听 — 请到你的另一部手机接听通话")

    // ----- Device identity / backup -----

    val companionIdentityTitle: String get() = t("Este dispositivo", "This device", "Cet appareil", "此设备")

    /**
     * Label followed by the name of the mirrored account.
     */
    val companionMirrorOf: String get() = t("Espejo de", "Mirror of", "Miroir de", "镜像自")

    /** What a backup taken on a mirror device contains, and where to back up
     *  instead to move the chat identity. */
    val companionBackupDesc: String get() = t(
        "Guarda una copia cifrada de este dispositivo espejo (conversaciones espejadas " +
        "y, si la compartes, la cartera cripto). Para mover tu identidad de chat a un " +
        "móvil nuevo, haz la copia desde tu móvil principal.",
        "Saves an encrypted backup of this mirror device (mirrored conversations and, " +
        "if shared, the crypto wallet). To move your chat identity to a new phone, " +
        "make the backup from your main phone instead.",
        "Enregistre une copie chiffrée de cet appareil miroir (conversations reflétées " +
        "et, si partagé, le portefeuille crypto). Pour déplacer votre identité de " +
        "discussion vers un nouveau téléphone, faites la sauvegarde depuis votre " +
        "téléphone principal.",
        "保存此镜像设备的加密备份（镜像的会话，以及共享的加密钱包）。若要把聊天身份迁移到新手机，请从你的主手机进行备份。")

    // ---- Gates: identity moved, migrated away, unreadable data ----
    val moveUninstall get() = t("Desinstalar esta app", "Uninstall this app", "Désinstaller cette app", "卸载此应用")
    /**
     * Opens the new app.
     */
    val migratedAwayContinue get() = t("Abrir la app nueva", "Open the new app", "Ouvrir la nouvelle app", "打开新应用")
    /**
     * Removes this app.
     */
    val migratedAwayRemove get() = t("Quitar esta app", "Remove this app", "Supprimer cette app", "移除此应用")
    /**
     * Starts over.
     */
    val startOver get() = t("Empezar de cero", "Start over", "Recommencer à zéro", "从头开始")
    /**
     * Confirmation question for starting over.
     */
    val startOverConfirmTitle get() = t("¿Empezar de cero?", "Start over?", "Recommencer à zéro ?", "要从头开始吗？")
    /**
     * Says only a .vsb backup can bring back the old identity.
     */
    val startOverConfirmText get() = t(
        "Se borrarán los datos ilegibles de este teléfono y crearás una identidad nueva. Solo podrás recuperar la anterior con una copia .vsb.",
        "The unreadable data on this phone will be erased and you will create a new identity. Only a .vsb backup can bring the old one back.",
        "Les données illisibles de ce téléphone seront effacées et vous créerez une nouvelle identité. Seule une sauvegarde .vsb pourra restaurer l'ancienne.",
        "此手机上无法读取的数据将被清除，你将创建新身份。只有 .vsb 备份才能恢复旧身份。")
    /**
     * Destructive confirm button.
     */
    val startOverConfirmCta get() = t("Borrar y empezar", "Erase and start over", "Effacer et recommencer", "清除并重新开始")

    // ---- Faster node, shares ----
    val fastNodeCta get() = t("Cambiar", "Switch", "Changer", "切换")
    /**
     * Dismissal button, different from fastNodeKeep.
     */
    val fastNodeDismiss get() = t("Ahora no", "Not now", "Pas maintenant", "暂不")
    /**
     * Cancels a share.
     */
    val shareCancel get() = t("Cancelar envío", "Cancel sharing", "Annuler le partage", "取消分享")

    // ---- Setup: name, import, migration ----
    val namePlaceholder get() = t("Tu nombre", "Your name", "Votre nom", "你的名字")
    /**
     * Import action on setup.
     */
    val importIdentityButton get() = t("Importar una copia", "Import a backup", "Importer une sauvegarde", "导入备份")
    /**
     * Same four texts as backupPass.
     */
    val importPasswordTitle get() = t("Contraseña de la copia", "Backup password", "Mot de passe de la sauvegarde", "备份密码")
    /**
     * Same four texts as smsWipeLabel.
     */
    val passwordLabel get() = t("Contraseña", "Password", "Mot de passe", "密码")
    /**
     * Confirm button for the import.
     */
    val importConfirm get() = t("Importar", "Import", "Importer", "导入")
    /**
     * Same four texts as cancel.
     */
    val importCancel get() = t("Cancelar", "Cancel", "Annuler", "取消")
    /**
     * Action for bringing data over.
     */
    val migrateAction get() = t("Traer mis datos", "Bring my data over", "Récupérer mes données", "迁移我的数据")

    // ---- Common buttons ----
    val ok get() = t("Aceptar", "OK", "OK", "确定")
    /**
     * Defers an action.
     */
    val later get() = t("Más tarde", "Later", "Plus tard", "稍后")
    /**
     * Update button.
     */
    val update get() = t("Actualizar", "Update", "Mettre à jour", "更新")
    /**
     * Same four texts as close.
     */
    val apkClose get() = t("Cerrar", "Close", "Fermer", "关闭")
    /**
     * Action for linking this phone with the other one.
     */
    val linkExisting get() = t("Vincular con mi otro móvil", "Link with my other phone", "Relier à mon autre téléphone", "与我的另一部手机绑定")
    /**
     * Same four texts as cancel.
     */
    val moveCancel get() = t("Cancelar", "Cancel", "Annuler", "取消")

    // ---- Updates ----
    val updateTitle get() = t("Hay una versión nueva", "A new version is available", "Une nouvelle version est disponible", "有新版本")
    /**
     * version is inserted in parentheses, for example 3 gives (3).
     */
    fun upToDateBody(version: String) = t(
        "Tienes la última versión ($version).",
        "You're on the latest version ($version).",
        "Vous avez la dernière version ($version).",
        "你使用的是最新版本（$version）。")

    // ---- Identity, backups, companion ----
    val avatarApplied get() = t("Foto de perfil cambiada", "Profile photo changed", "Photo de profil changée", "头像已更换")
    /**
     * Failure to change the photo.
     */
    val avatarFailed get() = t("No se pudo cambiar la foto", "Couldn't change the photo", "Impossible de changer la photo", "无法更换头像")
    /**
     * Button for creating a backup.
     */
    val backupCreate get() = t("Crear copia", "Create backup", "Créer une sauvegarde", "创建备份")
    /**
     * Same four texts as importPasswordTitle.
     */
    val backupPass get() = t("Contraseña de la copia", "Backup password", "Mot de passe de la sauvegarde", "备份密码")
    /**
     * Failure to create the backup.
     */
    val backupFailed get() = t("No se pudo crear la copia", "Couldn't create the backup", "Impossible de créer la sauvegarde", "无法创建备份")
    /**
     * Action for resyncing from the main phone.
     */
    val resyncFromPrimary get() = t("Volver a sincronizar con mi móvil", "Sync again from my phone", "Resynchroniser depuis mon téléphone", "从我的手机重新同步")
    /**
     * Says the account stays intact on the other phone.
     */
    val companionLogoutConfirmDesc get() = t(
        "Este dispositivo dejará de espejar tu otro móvil y se borrarán las conversaciones espejadas. Tu cuenta sigue intacta en el otro móvil.",
        "This device will stop mirroring your other phone and the mirrored conversations will be erased. Your account stays intact on the other phone.",
        "Cet appareil cessera de refléter votre autre téléphone et les conversations reflétées seront effacées. Votre compte reste intact sur l'autre téléphone.",
        "此设备将停止镜像你的另一部手机，镜像的会话将被清除。你的账户在另一部手机上保持不变。")
    /**
     * Web sessions heading.
     */
    val webSessions get() = t("Sesiones web", "Web sessions", "Sessions web", "网页会话")
    /**
     * Action for scanning the web QR.
     */
    val webScan get() = t("Escanear el QR de la web", "Scan the web QR", "Scanner le QR du web", "扫描网页二维码")
    /**
     * Says a revoked browser can be linked again.
     */
    val webRevokeDialogBody get() = t(
        "Ese navegador dejará de ver tus conversaciones. Podrás vincularlo otra vez escaneando su QR.",
        "That browser will stop seeing your conversations. You can link it again by scanning its QR.",
        "Ce navigateur ne verra plus vos conversations. Vous pourrez le relier à nouveau en scannant son QR.",
        "该浏览器将无法再查看你的会话。你可以扫描其二维码重新绑定。")

    // ---- Chat composer ----
    val messageHint get() = t("Mensaje", "Message", "Message", "消息")
    /**
     * Same four texts as companionFile and pinPreviewFile.
     */
    val sendFile get() = t("📎 Archivo", "📎 File", "📎 Fichier", "📎 文件")
    /**
     * Composer option for the gallery.
     */
    val sendGallery get() = t("🖼 Galería", "🖼 Gallery", "🖼 Galerie", "🖼 相册")
    /**
     * Composer option for the camera.
     */
    val sendCamera get() = t("📷 Cámara", "📷 Camera", "📷 Appareil photo", "📷 相机")
    /**
     * Composer option for video.
     */
    val videoBtn get() = t("🎬 Vídeo", "🎬 Video", "🎬 Vidéo", "🎬 视频")
    /**
     * Composer option for location.
     */
    val shareLocation get() = t("📍 Ubicación", "📍 Location", "📍 Position", "📍 位置")
    /**
     * Finishes editing a photo.
     */
    val photoDone get() = t("Listo", "Done", "Terminé", "完成")
    /**
     * Same four texts as cancel.
     */
    val photoCancel get() = t("Cancelar", "Cancel", "Annuler", "取消")
    /**
     * Separate from stickerErrorRetry and gives no retry hint.
     */
    val stickerError get() = t("No se pudieron cargar los stickers", "Couldn't load stickers", "Impossible de charger les stickers", "无法加载贴纸")

    // ---- Promo ----
    val promoEarnTitle get() = t("Cómo se ganan puntos", "How to earn points", "Comment gagner des points", "如何赚取积分")
    /**
     * Earning category label.
     */
    val promoEarnEventTitle get() = t("Usar Dicra", "Using Dicra", "Utiliser Dicra", "使用 Dicra")
    /**
     * Lists the activities and says points stop at the daily cap.
     */
    val promoEarnEventDesc get() = t(
        "Mensajes, contactos, grupos, historias y llamadas suman puntos, hasta el tope diario.",
        "Messages, contacts, groups, stories and calls add points, up to the daily cap.",
        "Messages, contacts, groupes, stories et appels rapportent des points, jusqu'au plafond du jour.",
        "消息、联系人、群组、动态和通话都能获得积分，直到每日上限。")
    /**
     * Points marker in place of an amount.
     */
    val promoEarnEventAmount get() = t("+ puntos", "+ points", "+ points", "+ 积分")
    /**
     * Says the node counts points and pays out once the minimum is reached.
     */
    val promoRulesBody get() = t(
        "Los puntos los cuenta el nodo oficial al que estás conectado. Cada día hay un tope; al llegar al mínimo, el premio se envía a tu cartera Bitcoin.",
        "Points are counted by the official node you're connected to. There is a daily cap; once you reach the minimum, the reward goes to your Bitcoin wallet.",
        "Les points sont comptés par le nœud officiel auquel vous êtes connecté. Il y a un plafond par jour ; au minimum atteint, la récompense part vers votre portefeuille Bitcoin.",
        "积分由你连接的官方节点统计。每天有上限；达到最低额度后，奖励会发送到你的比特币钱包。")
    /**
     * Says the reward arrives in this app's wallet.
     */
    val promoWalletNote get() = t(
        "El premio llega a la cartera Bitcoin de esta app.",
        "The reward arrives in this app's Bitcoin wallet.",
        "La récompense arrive dans le portefeuille Bitcoin de cette app.",
        "奖励会发送到本应用的比特币钱包。")
    /**
     * Says unofficial nodes pay nothing.
     */
    val promoNotOfficialWalletNote get() = t(
        "Tu nodo no es oficial: aquí no se pagan premios.",
        "Your node isn't official: no rewards are paid here.",
        "Votre nœud n'est pas officiel : aucune récompense n'est versée ici.",
        "你的节点不是官方节点：这里不发放奖励。")
    /**
     * Names the official nodes again by literal text.
     */
    val promoNotOfficialBalanceNote get() = t(
        "Los puntos solo se cuentan en los nodos oficiales (nodemax, node1 y node2).",
        "Points only count on the official nodes (nodemax, node1 and node2).",
        "Les points ne comptent que sur les nœuds officiels (nodemax, node1 et node2).",
        "积分只在官方节点（nodemax、node1 和 node2）上计算。")
    /**
     * Dialog title for an unofficial node.
     */
    val promoNotOfficialDialogTitle get() = t("Nodo no oficial", "Unofficial node", "Nœud non officiel", "非官方节点")
    /**
     * Gives the same literal menu path as promoNotOfficialPopupBody.
     */
    val promoNotOfficialDialogMessage get() = t(
        "Añade un nodo oficial en Red → Nodos para empezar a ganar puntos.",
        "Add an official node under Network → Nodes to start earning points.",
        "Ajoutez un nœud officiel dans Réseau → Nœuds pour commencer à gagner des points.",
        "请在「网络 → 节点」中添加官方节点以开始赚取积分。")
}
