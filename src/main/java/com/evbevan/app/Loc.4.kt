package com.evbevan.app

/**
 * Localized text accessors for sending Bitcoin and crypto, wallet backup, restore and deletion,
 * wallet history, the portfolio screen, and private key export.
 */
class Loc {
    /**
     * Every accessor passes four texts to t in the same order: Spanish, English, French, then
     * Chinese. A new string must keep that order, or it will show up under the wrong language.
     */
    val btcBookRemove: String
            get() = t("Quitar de la agenda", "Remove from book", "Retirer du carnet", "\u4ece\u5730\u5740\u7c3f\u79fb\u9664")

    /**
     * A single message covers two separate failures, an empty alias and an address that does not
     * fit the network. Callers therefore cannot tell the user which of the two went wrong.
     */
    val btcBookInvalid: String
            get() = t("Alias vac\u00edo o direcci\u00f3n no v\u00e1lida para esta red",
                "Empty alias or invalid address for this network", "Alias vide ou adresse invalide pour ce r\u00e9seau",
                "\u522b\u540d\u4e3a\u7a7a\u6216\u5730\u5740\u5bf9\u5f53\u524d\u7f51\u7edc\u65e0\u6548")

    fun sendBitcoinTo(name: String) = t(
        "Enviar Bitcoin a $name", "Send Bitcoin to $name",
        "Envoyer des bitcoins \u00e0 $name", "\u5411 $name \u53d1\u9001\u6bd4\u7279\u5e01"
    )

    fun sendCryptoTo(name: String) = t(
        "Enviar cripto a $name", "Send crypto to $name",
        "Envoyer des cryptos \u00e0 $name", "\u5411 $name \u53d1\u9001\u52a0\u5bc6\u8d27\u5e01"
    )

    /**
     * In the Chinese text the name comes before the symbol, while the other languages put the
     * symbol first. Each text places its arguments independently, so reordering them in one
     * language does not affect the others.
     */
    fun sendCoinToName(symbol: String, name: String) = t(
        "Enviar $symbol a $name", "Send $symbol to $name",
        "Envoyer des $symbol \u00e0 $name", "\u5411 $name \u53d1\u9001 $symbol"
    )

    /**
     * Only the name is inserted here. The coin list in the text is fixed, so this message stays
     * accurate only while Bitcoin is the one coin that can be sent to such a contact.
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

    val walletSendAuthTitle: String
            get() = t("Confirmar env\u00edo", "Confirm send", "Confirmer l'envoi", "\u786e\u8ba4\u53d1\u9001")

    val walletSendAuthSubtitle: String
            get() = t(
                "Autenticaci\u00f3n para enviar bitcoin", "Authenticate to send bitcoin",
                "Authentification pour envoyer des bitcoins", "\u53d1\u9001\u6bd4\u7279\u5e01\u9700\u8981\u9a8c\u8bc1\u8eab\u4efd"
            )

    val btcRequestingAddr: String
            get() = t(
                "Pidiendo una direcci\u00f3n nueva al contacto\u2026",
                "Requesting a fresh address from your contact\u2026",
                "Demande d'une nouvelle adresse au contact\u2026",
                "\u6b63\u5728\u5411\u5bf9\u65b9\u8bf7\u6c42\u65b0\u5730\u5740\u2026"
            )

    val btcAddrTimeout: String
            get() = t(
                "El contacto no responde (\u00bfsin conexi\u00f3n?). Int\u00e9ntalo m\u00e1s tarde.",
                "Your contact isn't responding (offline?). Try again later.",
                "Le contact ne r\u00e9pond pas (hors ligne ?). R\u00e9essayez plus tard.",
                "\u5bf9\u65b9\u672a\u54cd\u5e94\uff08\u53ef\u80fd\u79bb\u7ebf\uff09\u3002\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002"
            )

    /**
     * A null, empty or whitespace-only name takes the shorter wording, so a sentence like "You
     * sent bitcoin to " with a missing name is never produced.
     */
    fun btcSentLogTo(name: String?): String = if (!name.isNullOrBlank())
        t("Has enviado bitcoin a $name", "You sent bitcoin to $name", "Vous avez envoy\u00e9 des bitcoins \u00e0 $name", "\u4f60\u7ed9 $name \u53d1\u9001\u4e86\u6bd4\u7279\u5e01")
    else
        t("Has enviado bitcoin", "You sent bitcoin", "Vous avez envoy\u00e9 des bitcoins", "\u4f60\u53d1\u9001\u4e86\u6bd4\u7279\u5e01")

    /**
     * This is the incoming counterpart of btcSentLogTo and applies the same blank-name rule.
     * Without a name, the text drops the sender entirely instead of leaving an empty subject.
     */
    fun btcSentLogIn(name: String?): String = if (!name.isNullOrBlank())
        t("$name te ha enviado bitcoin", "$name sent you bitcoin", "$name vous a envoy\u00e9 des bitcoins", "$name \u7ed9\u4f60\u53d1\u9001\u4e86\u6bd4\u7279\u5e01")
    else
        t("Te han enviado bitcoin", "You received bitcoin", "Vous avez re\u00e7u des bitcoins", "\u4f60\u6536\u5230\u4e86\u6bd4\u7279\u5e01")

    val walletRestoreOk: String
            get() = t("Cartera lista para restaurar \u2713", "Wallet ready to restore \u2713", "Portefeuille pr\u00eat \u00e0 restaurer \u2713", "\u94b1\u5305\u5df2\u51c6\u5907\u597d\u6062\u590d \u2713")

    val restore: String
            get() = t("Restaurar", "Restore", "Restaurer", "\u6062\u590d")

    val walletDelete: String
            get() = t("Borrar cartera cripto", "Delete crypto wallet", "Supprimer le portefeuille crypto", "\u5220\u9664\u52a0\u5bc6\u94b1\u5305")

    val walletDeleteDesc: String
            get() = t("Empezar de cero con una cartera nueva.", "Start over with a new wallet.", "Repartir de z\u00e9ro avec un nouveau portefeuille.", "\u91cd\u65b0\u5f00\u59cb\uff0c\u4f7f\u7528\u65b0\u94b1\u5305\u3002")

    val walletDeleteConfirmTitle: String
            get() = t("\u00bfBorrar la cartera cripto?", "Delete the crypto wallet?", "Supprimer le portefeuille crypto ?", "\u5220\u9664\u52a0\u5bc6\u94b1\u5305\uff1f")

    /**
     * The text ties all chains (Bitcoin, Ethereum, Solana) to the same 12 words. Any change to
     * that count or to the set of chains has to be made in all four languages together.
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

    val walletDeleteConfirm: String
            get() = t("Borrar y empezar de nuevo", "Delete and start over", "Supprimer et recommencer", "\u5220\u9664\u5e76\u91cd\u65b0\u5f00\u59cb")

    val walletScanQr: String
            get() = t("Escanear QR", "Scan QR", "Scanner le QR", "\u626b\u63cf\u4e8c\u7ef4\u7801")

    /**
     * The "12 words" figure appears in several strings: this title, the backup reminder, the
     * delete warning and the export note. Changing the phrase length means updating every one of
     * them.
     */
    val walletSeedAuthTitle: String
            get() = t("Ver tus 12 palabras", "Show your 12 words", "Voir vos 12 mots", "\u67e5\u770b\u52a9\u8bb0\u8bcd")

    val walletSeedAuthSubtitle: String
            get() = t(
                "Confirma tu identidad para mostrar la frase de recuperaci\u00f3n",
                "Confirm your identity to reveal the recovery phrase",
                "Confirmez votre identit\u00e9 pour afficher la phrase de r\u00e9cup\u00e9ration",
                "\u786e\u8ba4\u8eab\u4efd\u4ee5\u663e\u793a\u6062\u590d\u52a9\u8bb0\u8bcd"
            )

    val walletBackupReminderTitle: String
            get() = t(
                "\u26a0\ufe0f Guarda ya tus 12 palabras", "\u26a0\ufe0f Back up your 12 words now",
                "\u26a0\ufe0f Sauvegardez vos 12 mots maintenant", "\u26a0\ufe0f \u8bf7\u7acb\u5373\u5907\u4efd\u4f60\u7684 12 \u4e2a\u52a9\u8bb0\u8bcd"
            )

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

    val walletBackupReminderGo: String
            get() = t("Ir a mis 12 palabras", "Go to my 12 words", "Aller \u00e0 mes 12 mots", "\u524d\u5f80\u67e5\u770b\u6211\u7684\u52a9\u8bb0\u8bcd")

    val walletHistoryTitle: String
            get() = t("Movimientos", "Activity", "Mouvements", "\u4ea4\u6613\u8bb0\u5f55")

    /**
     * The number is inserted as is, with no singular or plural choice, so a count of 1 reads as "1
     * in total". The Chinese wording uses a measure word that suits any count.
     */
    fun walletHistoryCount(n: Int): String = t(
        "$n en total",
        "$n in total",
        "$n au total",
        "\u5171 $n \u7b14"
    )

    val walletHistoryScrollHint: String
            get() = t(
                "Desliza dentro de la lista para ver el resto",
                "Scroll inside the list to see the rest",
                "Faites d\u00e9filer dans la liste pour voir le reste",
                "\u5728\u5217\u8868\u5185\u6ed1\u52a8\u67e5\u770b\u5176\u4f59\u8bb0\u5f55"
            )

    val walletHistoryLoading: String
            get() = t(
                "Buscando movimientos\u2026", "Loading activity\u2026",
                "Recherche des mouvements\u2026", "\u6b63\u5728\u67e5\u8be2\u4ea4\u6613\u8bb0\u5f55\u2026"
            )

    val walletHistoryUnavailable: String
            get() = t(
                "No se han podido consultar los movimientos de esta moneda. Tu saldo y tu dinero no est\u00e1n afectados.",
                "Couldn't look up this coin's activity. Your balance and your funds are not affected.",
                "Impossible de consulter les mouvements de cette monnaie. Votre solde et vos fonds ne sont pas affect\u00e9s.",
                "\u65e0\u6cd5\u67e5\u8be2\u8fd9\u79cd\u52a0\u5bc6\u8d27\u5e01\u7684\u4ea4\u6613\u8bb0\u5f55\u3002\u4f60\u7684\u4f59\u989d\u548c\u8d44\u91d1\u4e0d\u53d7\u5f71\u54cd\u3002"
            )

    val walletHistoryRetry: String
            get() = t("Reintentar", "Try again", "R\u00e9essayer", "\u91cd\u8bd5")

    val portfolioTitle: String
            get() = t("Mi cartera", "My wallet", "Mon portefeuille", "\u6211\u7684\u94b1\u5305")

    val portfolioTotal: String
            get() = t("Valor total", "Total value", "Valeur totale", "\u603b\u4ef7\u503c")

    val portfolioCoins: String
            get() = t("Tus monedas", "Your coins", "Vos monnaies", "\u4f60\u7684\u5e01\u79cd")

    val portfolioRefreshAll: String
            get() = t("Actualizar todo", "Refresh all", "Tout actualiser", "\u5168\u90e8\u5237\u65b0")

    /**
     * This warns that the total leaves out coins whose price is missing. The sum it refers to is
     * therefore a lower bound, never an overestimate.
     */
    val portfolioPartial: String
            get() = t("Falta el precio de alguna moneda: el total es menor que el real.",
                "Some coin's price is missing: the total is lower than the real one.",
                "Le prix d'une monnaie manque : le total est inf\u00e9rieur au total r\u00e9el.",
                "\u7f3a\u5c11\u67d0\u4e9b\u5e01\u79cd\u7684\u4ef7\u683c\uff1a\u6b64\u603b\u989d\u4f4e\u4e8e\u771f\u5b9e\u603b\u989d\u3002")

    val portfolioHint: String
            get() = t("Toca una moneda \u2014o el selector de arriba\u2014 para ver su direcci\u00f3n de cobro, " +
                    "enviar y consultar sus movimientos.",
                "Tap a coin \u2014or the selector above\u2014 to see its receiving address, send, and check its activity.",
                "Touchez une monnaie \u2014ou le s\u00e9lecteur ci-dessus\u2014 pour voir son adresse de r\u00e9ception, envoyer et consulter ses mouvements.",
                "点击某个币种（或上方的选择器）即可查看收款地址、发送并查询交易记录。")

    /**
     * The label names the zprv key format, and the note below says this one key produces every
     * receiving and change address.
     */
    val walletExportWholeLabel: String
            get() = t(
                "Tu cartera entera (zprv)", "Your whole wallet (zprv)",
                "Votre portefeuille entier (zprv)", "你的整个钱包（zprv）"
            )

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

    val walletExportCopyWhole: String
            get() = t(
                "Copiar la cartera entera", "Copy the whole wallet",
                "Copier le portefeuille entier", "复制整个钱包"
            )

    val walletExportOneLabel: String
            get() = t(
                "Solo una direcci\u00f3n (WIF)", "One address only (WIF)",
                "Une seule adresse (WIF)", "仅一个地址（WIF）"
            )

    /**
     * This note sets the single-address WIF export apart from the whole-wallet key above it. The
     * text says change from each send goes to other addresses, so this key does not carry those
     * funds.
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

    val walletExportCopyOne: String
            get() = t("Copiar esa clave", "Copy that key", "Copier cette cl\u00e9", "复制该密钥")

    val coinExportKey: String
            get() = t(
                "Exportar clave privada", "Export private key",
                "Exporter la cl\u00e9 priv\u00e9e", "导出私钥"
            )

    /**
     * The text promises a fingerprint or PIN prompt. It should stay in step with whatever
     * authentication the export flow really asks for.
     */
    val coinExportKeySub: String
            get() = t(
                "Para abrir esta cuenta en otro monedero. Pide tu huella o tu PIN.",
                "To open this account in another wallet. Asks for your fingerprint or PIN.",
                "Pour ouvrir ce compte dans un autre portefeuille. Demande votre empreinte ou votre PIN.",
                "用于在其他钱包中打开此账户。需要指纹或 PIN。"
            )

    /**
     * This title has the same wording as coinExportKeyLabel in every language. They are kept as
     * two accessors so each can be changed on its own.
     */
    val coinExportKeyTitle: String
            get() = t(
                "Clave privada", "Private key",
                "Cl\u00e9 priv\u00e9e", "私钥"
            )

    val coinExportKeyLabel: String
            get() = t("Clave privada", "Private key", "Cl\u00e9 priv\u00e9e", "私钥")

    val coinExportKeyCopy: String
            get() = t(
                "Copiar la clave", "Copy the key",
                "Copier la cl\u00e9", "复制私钥"
            )

}
