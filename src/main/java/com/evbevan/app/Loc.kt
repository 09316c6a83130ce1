package com.evbevan.app

import java.util.Locale

/**
 * Every string getter goes through t(), so each one must pass its four translations in the order
 * es, en, fr, zh. A swapped argument shows the wrong language without any compile error.
 */
object Loc {
    /**
     * Adding a language means adding a constant here, a parameter to t() and a text to every
     * getter. The exhaustive when in t() makes a missing branch a compile error.
     */
    enum class Lang { ES, EN, FR, ZH }

    /**
     * Volatile so that a value written by init() on one thread is seen by getters read on other
     * threads. A getter that runs before init() returns English.
     */
    @Volatile
    var lang: Lang = Lang.EN

    fun init() {
        // Only the language part of the default locale is matched, so regional variants such as
        // es-MX or zh-TW all map to the base language. Any language not listed, including an empty
        // one, falls back to English. The locale is read only when this runs, so a later system
        // change takes effect only if init() is called again.
        lang = when (Locale.getDefault().language.lowercase()) {
            "es" -> Lang.ES
            "fr" -> Lang.FR
            "zh" -> Lang.ZH
            else -> Lang.EN
        }
    }

    /**
     * The text is picked from lang at the moment of the call, not once at startup.
     */
    private fun t(es: String, en: String, fr: String, zh: String): String = when (lang) {
        Lang.ES -> es; Lang.EN -> en; Lang.FR -> fr; Lang.ZH -> zh
    }

    // ---- Alta / bienvenida ----
    val tagline get() = t("Mensajeria P2P descentralizada, cifrada de extremo a extremo",
        "Decentralized P2P messaging, end-to-end encrypted",
        "Messagerie P2P décentralisée, chiffrée de bout en bout",
        "去中心化的点对点消息，端到端加密")
    /**
     * Each property has a custom getter instead of a stored value, so it is re-evaluated on every
     * read and follows a change of lang. Storing the result in a field would keep the first
     * language.
     */
    val yourName get() = t("Tu nombre visible", "Your display name", "Ton nom visible", "你的昵称")
    val createIdentity get() = t("Crear mi identidad", "Create my identity", "Créer mon identité", "创建我的身份")

    val setupInfo get() = t(
        "Tu privacidad empieza en tu dispositivo. Tus claves nunca salen de él, tu identidad no puede falsificarse y cada mensaje viaja cifrado de extremo a extremo con claves que se renuevan continuamente. Sin registro, sin cuentas, sin intermediarios.",
        "Your privacy starts on your device. Your keys never leave it, your identity can't be forged, and every message travels end-to-end encrypted with keys that renew continuously. No sign-up, no accounts, no middlemen.",
        "Votre vie privée commence sur votre appareil. Vos clés n'en sortent jamais, votre identité ne peut être falsifiée, et chaque message circule chiffré de bout en bout avec des clés qui se renouvellent en continu. Sans inscription, sans comptes, sans intermédiaires.",
        "你的隐私从你的设备开始。你的密钥绝不外传，你的身份无法被伪造，每条消息都以端到端加密传输，密钥持续自动更新。无需注册，没有账户，没有中间方。")

    // ---- Pestañas ----
    val tabNetwork get() = t("Red", "Network", "Réseau", "网络")
    val tabIdentity get() = t("Identidad", "Identity", "Identité", "身份")
    /**
     * This label is the same word in three languages and still needs all four arguments.
     */
    val tabCrypto get() = t("Crypto", "Crypto", "Crypto", "加密")
    val tabProximity get() = t("Proximidad", "Nearby", "Proximité", "附近")
    /**
     * Only the Chinese label differs in meaning from the others. Check this when matching tabs
     * across languages.
     */
    val tabPromo get() = t("Promo", "Promo", "Promo", "积分")

    // ---- Cartera ----
    val walletTitle get() = t("Cartera cripto", "Crypto wallet", "Portefeuille crypto", "加密钱包")
    val walletCreate get() = t("Crear cartera", "Create wallet", "Créer un portefeuille", "创建钱包")
    val walletIntro get() = t(
        "Una cartera cripto propia, solo tuya: UNAS MISMAS 12 palabras dan tu Bitcoin, tu Ethereum (y Polygon, BNB, Avalanche, USDC/USDT/DAI) y tu Solana. Las claves se generan en tu móvil y se guardan en tu copia de seguridad cifrada, junto a tu identidad. Si reinstalas desde la copia, recuperas las mismas carteras.",
        "Your own crypto wallet: the SAME 12 words give you your Bitcoin, your Ethereum (and Polygon, BNB, Avalanche, USDC/USDT/DAI) and your Solana. The keys are generated on your phone and stored in your encrypted backup, next to your identity. Reinstall from the backup and you get the same wallets back.",
        "Votre propre portefeuille crypto : LES MÊMES 12 mots donnent votre Bitcoin, votre Ethereum (et Polygon, BNB, Avalanche, USDC/USDT/DAI) et votre Solana. Les clés sont générées sur votre téléphone et enregistrées dans votre sauvegarde chiffrée, avec votre identité. Réinstallez depuis la sauvegarde et vous retrouvez les mêmes portefeuilles.",
        "属于你自己的加密钱包：同一组 12 个助记词即可掌管你的比特币、以太坊（以及 Polygon、BNB、Avalanche、USDC/USDT/DAI）和 Solana。密钥在手机上生成，与身份一起保存在加密备份中。从备份重装即可恢复相同的钱包。")
    val walletBalance get() = t("Saldo", "Balance", "Solde", "余额")
    val walletReceive get() = t("Recibir", "Receive", "Recevoir", "接收")
    val walletReceiveAddress get() = t("Tu dirección para recibir", "Your address to receive", "Votre adresse de réception", "你的接收地址")
    val walletNewAddress get() = t("Dirección nueva", "New address", "Nouvelle adresse", "新地址")
    val walletCopyAddress get() = t("Copiar dirección", "Copy address", "Copier l'adresse", "复制地址")
    val walletAddressCopied get() = t("Dirección copiada", "Address copied", "Adresse copiée", "地址已复制")
    val walletSync get() = t("Actualizar", "Refresh", "Actualiser", "刷新")
    val walletSyncing get() = t("Sincronizando…", "Syncing…", "Synchronisation…", "同步中…")

    // ---- Billetera Ethereum ----
    val ethReceiveOnlyNote get() = t(
        "Se deriva de las MISMAS 12 palabras que tu Bitcoin (camino m/44'/60'/0'/0/0, estándar EVM). La MISMA dirección vale para ETH y las demás cadenas EVM (Polygon, BNB, Avalanche): elígelas en el selector de arriba. Recibir y enviar. El saldo lo consulta un RPC público con failover: igual que un servidor Electrum, ese RPC ve la dirección que consultas.",
        "Derived from the SAME 12 words as your Bitcoin (path m/44'/60'/0'/0/0, EVM standard). The SAME address works for ETH and the other EVM chains (Polygon, BNB, Avalanche): pick them in the selector above. Receive and send. Balance is fetched from a public RPC with failover: like an Electrum server, that RPC sees the address you query.",
        "Dérivé des MÊMES 12 mots que votre Bitcoin (chemin m/44'/60'/0'/0/0, standard EVM). La MÊME adresse vaut pour l'ETH et les autres chaînes EVM (Polygon, BNB, Avalanche) : choisissez-les dans le sélecteur ci-dessus. Réception et envoi. Le solde vient d'un RPC public avec bascule : comme un serveur Electrum, ce RPC voit l'adresse consultée.",
        "由与你的比特币相同的 12 个助记词派生（路径 m/44'/60'/0'/0/0，EVM 标准）。同一地址适用于 ETH 及其他 EVM 链（Polygon、BNB、Avalanche）：在上方选择器中切换。可接收和发送。余额通过带故障转移的公共 RPC 获取：与 Electrum 服务器一样，该 RPC 会看到你查询的地址。")
    /**
     * Shown in place of the Ethereum address. The wording promises that Bitcoin still works, so it
     * belongs only on the Ethereum screen.
     */
    val ethSelftestFail get() = t(
        "No se ha podido verificar la derivación de la cartera Ethereum en este dispositivo, así que no se muestra ninguna dirección — para no arriesgar que sea incorrecta. Tu Bitcoin no se ve afectado.",
        "The Ethereum wallet derivation could not be verified on this device, so no address is shown — to avoid risking a wrong one. Your Bitcoin is unaffected.",
        "La dérivation du portefeuille Ethereum n'a pas pu être vérifiée sur cet appareil ; aucune adresse n'est affichée — pour éviter tout risque d'erreur. Votre Bitcoin n'est pas affecté.",
        "无法在此设备上验证以太坊钱包的派生，因此不显示任何地址——以免出错。你的比特币不受影响。")
    val ethRpcFail get() = t("No se pudo consultar el saldo (ningún RPC respondió). Reintenta.",
        "Couldn't fetch the balance (no RPC responded). Try again.",
        "Impossible de récupérer le solde (aucun RPC n'a répondu). Réessayez.",
        "无法获取余额（没有 RPC 响应）。请重试。")
    val ethSendTitle get() = t("Enviar Ethereum", "Send Ethereum", "Envoyer de l'Ethereum", "发送以太坊")
    val ethSendTo get() = t("Dirección de destino (0x…)", "Recipient address (0x…)", "Adresse du destinataire (0x…)", "接收地址 (0x…)")
    /**
     * The rule stated here, 0x followed by 40 hex characters, is 42 characters in total. The check
     * that shows this message must apply the same rule, or the text will mislead.
     */
    val ethBadAddr get() = t("La dirección no es válida: debe empezar por 0x y tener 40 caracteres hexadecimales.",
        "Invalid address: it must start with 0x and have 40 hex characters.",
        "Adresse invalide : elle doit commencer par 0x et comporter 40 caractères hexadécimaux.",
        "地址无效：必须以 0x 开头并包含 40 个十六进制字符。")
    val ethInsufficient get() = t("Saldo insuficiente para el importe más la comisión de red.",
        "Insufficient balance for the amount plus the network fee.",
        "Solde insuffisant pour le montant plus les frais de réseau.",
        "余额不足以支付金额加网络手续费。")
    /**
     * Used when the ETH balance cannot pay gas for a token transfer. This differs from
     * ethInsufficient, which covers the amount plus the fee in the coin being sent.
     */
    val ethGasFunds get() = t("Necesitas algo de ETH en esta cartera para pagar el gas del envío del token.",
        "You need some ETH in this wallet to pay the gas for the token transfer.",
        "Il vous faut un peu d'ETH dans ce portefeuille pour payer le gas du transfert du token.",
        "你需要在此钱包中留有少量 ETH 以支付代币转账的 Gas 费。")
    val ethBadAmount get() = t("La cantidad no es válida.", "The amount is not valid.", "Le montant n'est pas valide.", "金额无效。")
    /**
     * ethTokenNote and ethGasFunds also say that token gas is paid in ETH. Wording changes should
     * be kept consistent across all three.
     */
    val ethTokenGasNote get() = t("El token se envía por Ethereum: la comisión (gas) se paga en ETH, no en el token.",
        "The token is sent over Ethereum: the fee (gas) is paid in ETH, not in the token.",
        "Le token est envoyé via Ethereum : les frais (gas) se paient en ETH, pas dans le token.",
        "代币通过以太坊发送：手续费（Gas）用 ETH 支付，而非该代币。")
    val ethTokenNote get() = t("Este token (ERC-20) vive en la MISMA dirección que tu ETH — recíbelo aquí. Para enviarlo necesitas algo de ETH para el gas. El saldo lo consulta un RPC público con failover.",
        "This (ERC-20) token lives at the SAME address as your ETH — receive it here. To send it you need some ETH for gas. Balance is fetched from a public RPC with failover.",
        "Ce token (ERC-20) réside à la MÊME adresse que votre ETH — recevez-le ici. Pour l'envoyer, il faut un peu d'ETH pour le gas. Le solde vient d'un RPC public avec bascule.",
        "此 (ERC-20) 代币与你的 ETH 位于同一地址——在此接收。发送时需要少量 ETH 支付 Gas。余额通过带故障转移的公共 RPC 获取。")
    /**
     * This is the last warning before an irreversible send. Each translation should keep the
     * emphasis on irreversibility and on checking the address.
     */
    val ethSendWarn get() = t("⚠️ Envío de dinero real e IRREVERSIBLE por la red pública de Ethereum. Comprueba la dirección: una equivocada NO se recupera. La comisión de gas la fija la red. Se firma en tu teléfono; la transacción la difunde un RPC público.",
        "⚠️ Real, IRREVERSIBLE money sent over the public Ethereum network. Check the address: a wrong one is NOT recoverable. The gas fee is set by the network. It's signed on your phone; a public RPC broadcasts it.",
        "⚠️ Envoi d'argent réel et IRRÉVERSIBLE sur le réseau public Ethereum. Vérifiez l'adresse : une erreur n'est PAS récupérable. Les frais de gas sont fixés par le réseau. Signé sur votre téléphone ; diffusé par un RPC public.",
        "⚠️ 通过以太坊公共网络发送真实且不可逆的资金。请核对地址：地址错误无法找回。Gas 手续费由网络决定。在你的手机上签名，由公共 RPC 广播。")
    val moveTitle get() = t("Mover mi identidad a otro móvil", "Move my identity to another phone", "Déplacer mon identité vers un autre téléphone", "把我的身份迁移到另一部手机")
}
