package com.evbevan.app

/**
 * Holds the user-facing text, each as four variants passed to t in a fixed order: Spanish,
 * English, French, then Chinese. A new entry must keep that order, or one language will show
 * another's text.
 */
class Loc {

    /**
     * The text says one hex key covers Ethereum, Polygon, BNB Chain and Avalanche because they
     * share one address. If a chain is added or dropped here, all four variants must change
     * together.
     */
    val coinExportKeyEvmScope: String
        get() = t("Esta clave abre tu cuenta en Ethereum, Polygon, BNB Chain y Avalanche \u2014y sus tokens\u2014, porque en todas es la misma direcci\u00f3n. Formato hexadecimal, el que piden MetaMask, Rabby o Trust.",
                "This key opens your account on Ethereum, Polygon, BNB Chain and Avalanche \u2014and their tokens\u2014 because the address is the same on all of them. Hex format, the one MetaMask, Rabby or Trust ask for.",
                "Cette cl\u00e9 ouvre votre compte sur Ethereum, Polygon, BNB Chain et Avalanche \u2014et leurs jetons\u2014 car l'adresse y est la m\u00eame. Format hexad\u00e9cimal, celui que demandent MetaMask, Rabby ou Trust.",
                "\u8fd9\u628a\u79c1\u94a5\u53ef\u6253\u5f00\u4f60\u5728\u4ee5\u592a\u574a\u3001Polygon\u3001BNB Chain \u548c Avalanche \u4e0a\u7684\u8d26\u6237\uff08\u53ca\u5176\u4ee3\u5e01\uff09\uff0c\u56e0\u4e3a\u8fd9\u4e9b\u94fe\u4e0a\u7684\u5730\u5740\u76f8\u540c\u3002\u5341\u516d\u8fdb\u5236\u683c\u5f0f\uff0c\u5373 MetaMask\u3001Rabby \u6216 Trust \u6240\u9700\u7684\u683c\u5f0f\u3002")

    /**
     * The text says the export is 64 bytes in base58. If the exported format changes, this wording
     * must change too, or users will be told to expect the wrong length and encoding.
     */
    val coinExportKeySolScope: String
        get() = t("Abre tu cuenta de Solana. Son los 64 bytes en base58, el formato que piden Phantom y Solflare al importar una clave privada.",
                "Opens your Solana account. These are the 64 bytes in base58, the format Phantom and Solflare ask for when importing a private key.",
                "Ouvre votre compte Solana. Ce sont les 64 octets en base58, le format demand\u00e9 par Phantom et Solflare \u00e0 l'import d'une cl\u00e9 priv\u00e9e.",
                "\u6253\u5f00\u4f60\u7684 Solana \u8d26\u6237\u3002\u8fd9\u662f base58 \u7f16\u7801\u7684 64 \u5b57\u8282\uff0c\u5373 Phantom \u548c Solflare \u5bfc\u5165\u79c1\u94a5\u65f6\u6240\u9700\u7684\u683c\u5f0f\u3002")

    // Spoken description of a chat bubble; a blank body and a null status are left out.
    fun a11yMessage(de: String?, hora: String, cuerpo: String, estado: String?): String =
        listOfNotNull(
            if (de != null)
                t("Mensaje de $de", "Message from $de", "Message de $de", "\u6765\u81ea $de \u7684\u6d88\u606f")
            else
                t("Tu mensaje", "Your message", "Votre message", "\u4f60\u53d1\u9001\u7684\u6d88\u606f"),
            hora,
            if (cuerpo.isBlank()) null else cuerpo,
            estado
        ).joinToString(". ")

    val a11yPhoto: String
        get() = t("Foto", "Photo", "Photo", "\u7167\u7247")

    val a11yVideo: String
        get() = t("V\u00eddeo", "Video", "Vid\u00e9o", "\u89c6\u9891")

    val a11yVoice: String
        get() = t("Nota de voz", "Voice note", "Note vocale", "\u8bed\u97f3\u6d88\u606f")

    val a11yGif: String
        get() = t("GIF animado", "Animated GIF", "GIF anim\u00e9", "\u52a8\u56fe")

    val a11ySticker: String
        get() = t("Adhesivo", "Sticker", "Autocollant", "\u8d34\u7eb8")

    fun a11yFile(nombre: String): String =
        t("Archivo: $nombre", "File: $nombre", "Fichier : $nombre", "\u6587\u4ef6\uff1a$nombre")

    /**
     * The count is put in as given. All four variants use the plural form, so n of 1 reads as "1
     * reactions"; this is worth knowing before reusing it for other counts.
     */
    fun a11yReactions(n: Int): String =
        t("$n reacciones", "$n reactions", "$n r\u00e9actions", "$n \u4e2a\u8868\u60c5\u56de\u5e94")

    val a11yDisappearing: String
        get() = t("Se borrar\u00e1 solo", "Will delete itself", "S'effacera tout seul", "\u5c06\u81ea\u52a8\u5220\u9664")

    val a11yQueued: String
        get() = t("En cola, todav\u00eda sin enviar", "Queued, not sent yet", "En attente, pas encore envoy\u00e9",
                "\u6392\u961f\u4e2d\uff0c\u5c1a\u672a\u53d1\u9001")

    val a11ySent: String
        get() = t("Enviado", "Sent", "Envoy\u00e9", "\u5df2\u53d1\u9001")

    val a11yDelivered: String
        get() = t("Entregado", "Delivered", "Livr\u00e9", "\u5df2\u9001\u8fbe")

    val a11yRead: String
        get() = t("Le\u00eddo", "Read", "Lu", "\u5df2\u8bfb")

    val a11yOpen: String
        get() = t("abrir", "open", "ouvrir", "\u6253\u5f00")

    val a11yVerified: String
        get() = t("Identidad verificada", "Verified identity", "Identit\u00e9 v\u00e9rifi\u00e9e",
                "\u8eab\u4efd\u5df2\u9a8c\u8bc1")

    val a11yUnverified: String
        get() = t("Identidad sin verificar", "Unverified identity", "Identit\u00e9 non v\u00e9rifi\u00e9e",
                "\u8eab\u4efd\u672a\u9a8c\u8bc1")

    val a11yFingerprint: String
        get() = t("Huella", "Fingerprint", "Empreinte", "\u6307\u7eb9")

    val a11yProOn: String
        get() = t("nodo reforzado", "hardened node", "n\u0153ud renforc\u00e9", "\u5df2\u52a0\u56fa\u8282\u70b9")

    val a11yProOff: String
        get() = t("nodo sin reforzar", "node not hardened", "n\u0153ud non renforc\u00e9",
                "\u8282\u70b9\u672a\u52a0\u56fa")

    val a11yMore: String
        get() = t("M\u00e1s opciones", "More options", "Plus d'options", "\u66f4\u591a\u9009\u9879")

    val a11yReply: String
        get() = t("Responder a este mensaje", "Reply to this message", "R\u00e9pondre \u00e0 ce message",
                "\u56de\u590d\u6b64\u6d88\u606f")

    val a11yEmoji: String
        get() = t("Elegir emoji", "Pick emoji", "Choisir un emoji", "\u9009\u62e9\u8868\u60c5")

    val a11yStickerPicker: String
        get() = t("Elegir GIF o adhesivo", "Pick a GIF or sticker", "Choisir un GIF ou autocollant",
                "\u9009\u62e9\u52a8\u56fe\u6216\u8d34\u7eb8")

    val a11yScanQr: String
        get() = t("Escanear un c\u00f3digo QR", "Scan a QR code", "Scanner un code QR", "\u626b\u63cf\u4e8c\u7ef4\u7801")

    val a11yMyQr: String
        get() = t("Tu c\u00f3digo QR de identidad, para que otra persona te escanee",
                "Your identity QR code, for someone else to scan", "Votre QR d'identit\u00e9, pour qu'on vous scanne",
                "\u4f60\u7684\u8eab\u4efd\u4e8c\u7ef4\u7801\uff0c\u4f9b\u4ed6\u4eba\u626b\u63cf")

    /**
     * The text tells screen-reader users the address is written just below and can be copied with
     * a button named Copy address. If that layout or button label changes, this text must change
     * with it.
     */
    fun a11yAddressQr(moneda: String): String =
        t("C\u00f3digo QR de tu direcci\u00f3n de $moneda. La direcci\u00f3n est\u00e1 escrita justo debajo y se puede copiar con el bot\u00f3n Copiar direcci\u00f3n.",
                "QR code of your $moneda address. The address is written just below and can be copied with the Copy address button.",
                "QR de votre adresse $moneda. L'adresse est \u00e9crite juste en dessous et peut \u00eatre copi\u00e9e avec le bouton Copier l'adresse.",
                "\u4f60\u7684 $moneda \u5730\u5740\u4e8c\u7ef4\u7801\u3002\u5730\u5740\u5c31\u5199\u5728\u4e0b\u65b9\uff0c\u53ef\u7528\u300c\u590d\u5236\u5730\u5740\u300d\u6309\u94ae\u590d\u5236\u3002")

    /**
     * This only joins the host and the status text. The status is meant to be one of a11yAlive,
     * a11yDead or a11yChecking, so it reads as "Node host: responding".
     */
    fun a11yNodeStatus(host: String, estado: String): String =
        t("Nodo $host: $estado", "Node $host: $estado", "N\u0153ud $host : $estado",
                "\u8282\u70b9 $host\uff1a$estado")

    val a11yAlive: String
        get() = t("responde", "responding", "r\u00e9pond", "\u6709\u54cd\u5e94")

    val a11yDead: String
        get() = t("no responde", "not responding", "ne r\u00e9pond pas", "\u65e0\u54cd\u5e94")

    val a11yChecking: String
        get() = t("comprobando", "checking", "v\u00e9rification", "\u68c0\u67e5\u4e2d")

    /**
     * Like a11yReactions, this uses the plural in every language and does not check n. Zero or
     * negative values come out as they are.
     */
    fun a11yUnread(n: Int): String =
        t("$n mensajes sin leer", "$n unread messages", "$n messages non lus",
                "$n \u6761\u672a\u8bfb\u6d88\u606f")

    val a11yMuted: String
        get() = t("Silenciada", "Muted", "Silencieuse", "\u5df2\u9759\u97f3")

    val a11yOnline: String
        get() = t("En l\u00ednea", "Online", "En ligne", "\u5728\u7ebf")

    val fastNodeTitle: String
        get() = t("\u00bfCambiar a un nodo m\u00e1s r\u00e1pido?", "Switch to a faster node?",
                "Passer \u00e0 un n\u0153ud plus rapide ?", "\u5207\u6362\u5230\u66f4\u5feb\u7684\u8282\u70b9\uff1f")

    /**
     * The two millisecond values are shown as raw numbers with "ms"; nothing here compares them.
     * With actual = "a", msActual = 900, propuesto = "b" and msPropuesto = 120, the English text
     * reads "Your node (a) answers in 900 ms and b does it in 120 ms." The text promises the old
     * node is kept as a backup and names the menu path Identity → Rendezvous nodes, so both must
     * still hold if switching behaviour or menu names change.
     */
    fun fastNodeBody(actual: String, msActual: Long, propuesto: String, msPropuesto: Long): String =
        t("Tus \u00faltimos mensajes han tardado en salir. Tu nodo ($actual) responde en $msActual ms y $propuesto lo hace en $msPropuesto ms.\n\nSi cambias, el tuyo NO se borra: se queda de reserva por si el nuevo falla. Puedes volver a ponerlo cuando quieras en Identidad \u2192 Nodos rendezvous.",
                "Your last messages took a while to go out. Your node ($actual) answers in $msActual ms and $propuesto does it in $msPropuesto ms.\n\nIf you switch, yours is NOT removed: it stays as a backup in case the new one fails. You can put it back any time in Identity \u2192 Rendezvous nodes.",
                "Vos derniers messages ont mis du temps \u00e0 partir. Votre n\u0153ud ($actual) r\u00e9pond en $msActual ms et $propuesto en $msPropuesto ms.\n\nSi vous changez, le v\u00f4tre n'est PAS supprim\u00e9 : il reste en secours si le nouveau \u00e9choue. Vous pouvez le remettre quand vous voulez dans Identit\u00e9 \u2192 N\u0153uds rendezvous.",
                "\u4f60\u6700\u8fd1\u7684\u6d88\u606f\u53d1\u9001\u8f83\u6162\u3002\u4f60\u7684\u8282\u70b9\uff08$actual\uff09\u54cd\u5e94\u65f6\u95f4\u4e3a $msActual \u6beb\u79d2\uff0c\u800c $propuesto \u4e3a $msPropuesto \u6beb\u79d2\u3002\n\n\u5207\u6362\u540e\u4e0d\u4f1a\u5220\u9664\u4f60\u539f\u6765\u7684\u8282\u70b9\uff1a\u5b83\u4f1a\u4f5c\u4e3a\u5907\u7528\u4fdd\u7559\uff0c\u4ee5\u9632\u65b0\u8282\u70b9\u51fa\u95ee\u9898\u3002\u4f60\u968f\u65f6\u53ef\u4ee5\u5728\u300c\u8eab\u4efd \u2192 rendezvous \u8282\u70b9\u300d\u4e2d\u6539\u56de\u6765\u3002")

    val fastNodeSwitch: String
        get() = t("Cambiar", "Switch", "Changer", "\u5207\u6362")

    val fastNodeKeep: String
        get() = t("Quedarme con el m\u00edo", "Keep mine", "Garder le mien", "\u4fdd\u7559\u6211\u7684")

    val walletKeysSection: String
        get() = t("Las llaves de tu cartera", "Your wallet's keys", "Les cl\u00e9s de votre portefeuille",
                "\u4f60\u7684\u94b1\u5305\u5bc6\u94a5")

    /**
     * The text says the same 12 words restore every coin. It relies on the phrase length staying
     * at 12 and all the listed coins coming from that one phrase.
     */
    val walletSeedShowSub: String
        get() = t("Tu frase de recuperaci\u00f3n: las MISMAS 12 palabras para todas tus criptos (Bitcoin, Ethereum, Solana\u2026) en otro m\u00f3vil",
                "Your recovery phrase: the SAME 12 words for all your crypto (Bitcoin, Ethereum, Solana\u2026) on another phone",
                "Votre phrase de r\u00e9cup\u00e9ration : les M\u00caMES 12 mots pour toutes vos cryptos (Bitcoin, Ethereum, Solana\u2026) sur un autre t\u00e9l\u00e9phone",
                "\u4f60\u7684\u6062\u590d\u52a9\u8bb0\u8bcd\uff1a\u540c\u4e00\u7ec4 12 \u4e2a\u52a9\u8bb0\u8bcd\uff0c\u53ef\u5728\u53e6\u4e00\u53f0\u624b\u673a\u4e0a\u627e\u56de\u4f60\u7684\u5168\u90e8\u52a0\u5bc6\u8d44\u4ea7\uff08\u6bd4\u7279\u5e01\u3001\u4ee5\u592a\u574a\u3001Solana\u2026\uff09")

    val walletExportKey: String
        get() = t("Exportar clave secreta de Bitcoin", "Export Bitcoin secret key",
                "Exporter la cl\u00e9 secr\u00e8te Bitcoin", "\u5bfc\u51fa\u6bd4\u7279\u5e01\u79c1\u94a5")

    /**
     * The text keeps this export to Bitcoin only and sends users to the 12 words for the other
     * coins. If this export ever covers more coins, the wording, and walletExportKey above, must
     * change.
     */
    val walletExportKeySub: String
        get() = t("El descriptor privado SOLO de Bitcoin, para abrir esa cartera en otro monedero (las dem\u00e1s monedas van con las 12 palabras)",
                "The private descriptor for Bitcoin ONLY, to open that wallet in another app (the other coins travel with the 12 words)",
                "Le descripteur priv\u00e9 de Bitcoin UNIQUEMENT, pour ouvrir ce portefeuille dans une autre application (les autres monnaies passent par les 12 mots)",
                "\u4ec5\u9650\u6bd4\u7279\u5e01\u7684\u79c1\u94a5\u63cf\u8ff0\u7b26\uff0c\u7528\u4e8e\u5728\u5176\u4ed6\u94b1\u5305\u5e94\u7528\u4e2d\u6253\u5f00\u8be5\u94b1\u5305\uff08\u5176\u4ed6\u5e01\u79cd\u8bf7\u7528 12 \u4e2a\u52a9\u8bb0\u8bcd\uff09")

    val walletExportAuthTitle: String
        get() = t("Exportar clave secreta", "Export secret key", "Exporter la cl\u00e9 secr\u00e8te",
                "\u5bfc\u51fa\u79c1\u94a5")

    /**
     * This is the prompt shown when asking the user to confirm their identity before the secret
     * key is shown.
     */
    val walletExportAuthSubtitle: String
        get() = t("Confirma tu identidad para mostrar la clave secreta",
                "Confirm your identity to reveal the secret key",
                "Confirmez votre identit\u00e9 pour afficher la cl\u00e9 secr\u00e8te",
                "\u786e\u8ba4\u8eab\u4efd\u4ee5\u663e\u793a\u79c1\u94a5")

    /**
     * The warning title starts with a skull emoji followed by a variation selector. The selector
     * is part of the emoji and should be kept with it.
     */
    val walletExportWarnTitle: String
        get() = t("\u2620\ufe0f Esto es tu dinero en texto plano", "\u2620\ufe0f This is your money in plain text",
                "\u2620\ufe0f C'est votre argent en clair",
                "\u2620\ufe0f \u8fd9\u5c31\u662f\u660e\u6587\u5f62\u5f0f\u7684\u4f60\u7684\u94b1")

    /**
     * The warning has three paragraphs separated by a blank line: what holding the key allows,
     * that nobody legitimate will ask for it, and when to continue. All four variants keep that
     * same split, so a change to one paragraph must be made in all four.
     */
    val walletExportWarnBody: String
        get() = t("Lo que vas a ver da control TOTAL de esta cartera a quien lo tenga: puede vaciarla entera, desde cualquier parte del mundo, sin tu m\u00f3vil y sin que puedas impedirlo ni deshacerlo. No es una contrase\u00f1a que se pueda cambiar \u2014 si se filtra, la \u00fanica salida es mover los fondos a una cartera nueva, y solo si llegas antes que quien la copi\u00f3.\n\nNadie leg\u00edtimo te la va a pedir NUNCA: ni Dicra, ni un soporte t\u00e9cnico, ni una web que prometa \"validar\" o \"desbloquear\" tu cartera. Cualquiera que te la pida te est\u00e1 robando.\n\nSolo contin\u00faa si la vas a importar T\u00da, ahora, en un monedero que hayas elegido t\u00fa. Aseg\u00farate de que nadie ve la pantalla ni te est\u00e1 grabando.",
                "What you are about to see gives whoever holds it TOTAL control of this wallet: they can empty it completely, from anywhere in the world, without your phone, and you cannot stop it or undo it. It is not a password you can change \u2014 if it leaks, the only way out is moving the funds to a new wallet, and only if you get there before whoever copied it.\n\nNo legitimate party will EVER ask you for it: not Dicra, not any support agent, not a website offering to \"validate\" or \"unlock\" your wallet. Anyone asking for it is robbing you.\n\nOnly continue if YOU are importing it, right now, into a wallet app you chose yourself. Make sure nobody can see your screen or is recording you.",
                "Ce que vous allez voir donne un contr\u00f4le TOTAL de ce portefeuille \u00e0 quiconque le d\u00e9tient : il peut le vider enti\u00e8rement, depuis n'importe o\u00f9 dans le monde, sans votre t\u00e9l\u00e9phone, sans que vous puissiez l'emp\u00eacher ni l'annuler. Ce n'est pas un mot de passe que l'on peut changer \u2014 en cas de fuite, la seule issue est de d\u00e9placer les fonds vers un nouveau portefeuille, et seulement si vous arrivez avant celui qui l'a copi\u00e9.\n\nAucun interlocuteur l\u00e9gitime ne vous la demandera JAMAIS : ni Dicra, ni un support technique, ni un site promettant de \"valider\" ou \"d\u00e9bloquer\" votre portefeuille. Quiconque vous la demande est en train de vous voler.\n\nNe continuez que si c'est VOUS qui l'importez, maintenant, dans une application que vous avez choisie. Assurez-vous que personne ne voit votre \u00e9cran et que personne ne vous filme.",
                "\u4f60\u5373\u5c06\u770b\u5230\u7684\u5185\u5bb9\u4f1a\u628a\u8fd9\u4e2a\u94b1\u5305\u7684\u5168\u90e8\u63a7\u5236\u6743\u4ea4\u7ed9\u6301\u6709\u8005\uff1a\u5bf9\u65b9\u53ef\u4ee5\u5728\u4e16\u754c\u4efb\u4f55\u5730\u65b9\u3001\u4e0d\u9700\u8981\u4f60\u7684\u624b\u673a\u5c31\u628a\u94b1\u5168\u90e8\u8f6c\u8d70\uff0c\u4f60\u65e0\u6cd5\u963b\u6b62\uff0c\u4e5f\u65e0\u6cd5\u64a4\u9500\u3002\u5b83\u4e0d\u662f\u53ef\u4ee5\u66f4\u6539\u7684\u5bc6\u7801\u2014\u2014\u4e00\u65e6\u6cc4\u9732\uff0c\u552f\u4e00\u7684\u51fa\u8def\u662f\u628a\u8d44\u91d1\u8f6c\u5230\u65b0\u94b1\u5305\uff0c\u800c\u4e14\u8981\u8d76\u5728\u590d\u5236\u5b83\u7684\u4eba\u4e4b\u524d\u3002\n\n\u4efb\u4f55\u6b63\u5f53\u7684\u4e00\u65b9\u90fd\u7edd\u4e0d\u4f1a\u5411\u4f60\u7d22\u8981\u5b83\uff1aDicra \u4e0d\u4f1a\uff0c\u5ba2\u670d\u4e0d\u4f1a\uff0c\u58f0\u79f0\u80fd\u4e3a\u4f60\u300c\u9a8c\u8bc1\u300d\u6216\u300c\u89e3\u9501\u300d\u94b1\u5305\u7684\u7f51\u7ad9\u4e5f\u4e0d\u4f1a\u3002\u7d22\u8981\u5b83\u7684\u4eba\u5c31\u662f\u5728\u62a2\u52ab\u4f60\u3002\n\n\u53ea\u6709\u5f53\u4f60\u6b64\u523b\u8981\u4eb2\u81ea\u628a\u5b83\u5bfc\u5165\u81ea\u5df1\u9009\u62e9\u7684\u94b1\u5305\u5e94\u7528\u65f6\u624d\u7ee7\u7eed\u3002\u8bf7\u786e\u8ba4\u6ca1\u6709\u4eba\u5728\u770b\u4f60\u7684\u5c4f\u5e55\uff0c\u4e5f\u6ca1\u6709\u4eba\u5728\u5f55\u50cf\u3002")
}
