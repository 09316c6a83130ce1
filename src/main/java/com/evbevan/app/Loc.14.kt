package com.evbevan.app

/**
 * Each entry carries its ISO-style language code and its name written in that language, so a
 * language picker reads correctly whatever the current language is. Adding an entry forces a new
 * branch in Loc.t and a fourth... fifth text in every call, since the when over Lang is
 * exhaustive.
 */
enum class Lang(val code: String, val label: String) {
    ES("es", "Español"),
    EN("en", "English"),
    FR("fr", "Français"),
    ZH("zh", "中文"),
}

/** Textos de la interfaz en los idiomas de [Lang].
 *  Cada función de traducción toma los 4 textos inline para que sea
 *  visualmente obvio qué idioma usa el catálogo. */
class Loc(val lang: Lang) {

    // Devuelve el texto que corresponde al idioma actual.
    private fun t(es: String, en: String, fr: String, zh: String): String =
        when (lang) {
            // The when has no else branch, so it stays exhaustive over Lang: a new enum constant
            // makes this fail to compile until it is handled, instead of silently falling back to
            // one language.
            Lang.ES -> es
            Lang.EN -> en
            Lang.FR -> fr
            Lang.ZH -> zh
        }

    /**
     * Every text is a getter, not a stored val, so it is re-evaluated on each read; since lang is
     * a val fixed at construction, a language change means building a new Loc rather than mutating
     * this one.
     */
    val tapPencilAvatar: String get() = t(
        "Toca el lapiz para elegir tu avatar",
        "Tap the pencil to choose your avatar",
        "Touchez le crayon pour choisir votre avatar",
        "点击铅笔选择你的头像",
    )
    val changeAvatar: String get() = t(
        "Cambiar avatar",
        "Change avatar",
        "Changer d'avatar",
        "更换头像",
    )
    val mySignatureFingerprint: String get() = t(
        "Mi huella de firma",
        "My signing fingerprint",
        "Mon empreinte de signature",
        "我的签名指纹",
    )
    /**
     * The texts promise an SHA-256 fingerprint of the public keys and comparison over another
     * channel; if the fingerprint computation or its display changes, these four strings must
     * change together.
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
    val showMyQr: String get() = t(
        "Mostrar mi QR de identidad",
        "Show my identity QR",
        "Afficher mon QR d'identité",
        "显示我的身份二维码"
    )

    /**
     * n is interpolated as-is in every language, with no plural forms; zero or one give "(0)" or
     * "(1)" with the plural noun, e.g. rendezvousNodes(1) in English is "Rendezvous nodes (1)".
     */
    fun rendezvousNodes(n: Int): String = t(
        "Nodos rendezvous ($n)",
        "Rendezvous nodes ($n)",
        "Nœuds rendezvous ($n)",
        "汇合节点 ($n)"
    )
    /**
     * This text states that screenshots are blocked app-wide and that keys and history are
     * encrypted with the Android Keystore; it stays true only while the app actually does both.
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
    val deleteIdentityData: String get() = t(
        "Borrar identidad y datos",
        "Delete identity and data",
        "Effacer l'identité et les données",
        "删除身份和数据"
    )

    val dicraFooter: String get() = t(
        "Un producto de Nerova · nerova.example",
        "A Nerova product · nerova.example",
        "Un produit Nerova · nerova.example",
        "Nerova 产品 · nerova.example"
    )

    val myQrTitle: String get() = t(
        "Mi QR de identidad",
        "My identity QR",
        "Mon QR d'identité",
        "我的身份二维码"
    )
    /**
     * The claim that the QR holds only public keys must stay true for whatever is encoded in the
     * identity QR; adding private material there would make this text false in all four languages.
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
    val qrContentDesc: String get() = t(
        "QR de identidad",
        "Identity QR",
        "QR d'identité",
        "身份二维码"
    )
    val yourFingerprintLabel: String get() = t(
        "Tu huella de firma:",
        "Your signing fingerprint:",
        "Votre empreinte de signature :",
        "你的签名指纹："
    )
    val copyCard: String get() = t(
        "Copiar tarjeta",
        "Copy card",
        "Copier la carte",
        "复制名片"
    )
    val shareInviteLink: String get() = t(
        "Compartir enlace",
        "Share link",
        "Partager le lien",
        "分享链接"
    )
    /**
     * The link is appended at the very end of each translation, so a share target that trims or
     * linkifies trailing text still sees it whole; the link itself is not escaped or validated
     * here.
     */
    fun inviteMessage(link: String): String = t(
        "Añádeme en Nerova, mensajería privada y cifrada de extremo a " +
        "extremo: $link",
        "Add me on Nerova, private end-to-end encrypted messaging: $link",
        "Ajoute-moi sur Nerova, messagerie privée chiffrée de bout en bout : $link",
        "在 Nerova 上加我为联系人——私密的端到端加密通讯应用：$link"
    )

    val inviteAddTitle: String get() = t(
        "¿Añadir a tus contactos?",
        "Add to your contacts?",
        "Ajouter à vos contacts ?",
        "添加到联系人？"
    )
    /**
     * name is inserted inside language-specific quotation marks («», "", « », 「」) and not escaped,
     * so a name containing quotes or line breaks is shown verbatim. The text ends with a colon
     * because the fingerprint is expected to follow it.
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
    val inviteAdd: String get() = t(
        "Añadir",
        "Add",
        "Ajouter",
        "添加"
    )
    val inviteInvalid: String get() = t(
        "El enlace de invitación no es válido",
        "The invite link is not valid",
        "Le lien d'invitation n'est pas valide",
        "邀请链接无效"
    )

    val deleteIdentityTitle: String get() = t(
        "Borrar identidad",
        "Delete identity",
        "Effacer l'identité",
        "删除身份"
    )
    /**
     * The wording says the identity cannot be recovered; the deletion flow behind deleteAll must
     * therefore run only after this confirmation.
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
    val deleteAll: String get() = t(
        "Borrar todo",
        "Delete all",
        "Tout effacer",
        "全部删除"
    )

    val rendezvousTitle: String get() = t(
        "Nodos rendezvous",
        "Rendezvous nodes",
        "Nœuds rendezvous",
        "汇合节点"
    )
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
    val hostHint: String get() = t(
        "http://host:puerto",
        "http://host:port",
        "http://hôte:port",
        "http://主机:端口"
    )
    /**
     * Favourite means "used first for everything"; nodeFavoriteHint repeats that rule, so both
     * must change if node ordering changes.
     */
    val nodeFavoriteLabel: String get() = t(
        "Favorito · se usa primero",
        "Favourite · used first",
        "Favori · utilisé en premier",
        "收藏 · 优先使用"
    )
    val nodeFavoriteHint: String get() = t(
        "Toca ☆ para elegir tu servidor favorito: será el que se use " +
        "primero para todo.",

        "Tap ☆ to pick your favourite server: it's the one used first " +
        "for everything.",

        "Touchez ☆ pour choisir votre serveur favori : c'est celui " +
        "utilisé en premier pour tout.",

        "点击 ☆ 选择你的常用服务器：它会被优先用于所有操作。"
    )
    val restoreDefaults: String get() = t(
        "Restaurar originales",
        "Restore defaults",
        "Restaurer par défaut",
        "恢复默认"
    )
    val nodeTestSpeed: String get() = t(
        "Velocidad",
        "Speed",
        "Vitesse",
        "测速"
    )
    val addNode: String get() = t(
        "Añadir nodo",
        "Add node",
        "Ajouter un nœud",
        "添加节点"
    )
    val deleteNode: String get() = t(
        "Eliminar nodo",
        "Remove node",
        "Supprimer le nœud",
        "删除节点"
    )

    val back: String get() = t(
        "Volver",
        "Back",
        "Retour",
        "返回"
    )
    val verifyFingerprint: String get() = t(
        "Verificar huella",
        "Verify fingerprint",
        "Vérifier l'empreinte",
        "验证指纹"
    )

    val moreOptions: String get() = t(
        "Mas opciones",
        "More options",
        "Plus d'options",
        "更多选项"
    )
    val reactivateNotifs: String get() = t(
        "Reactivar notificaciones",
        "Unmute notifications",
        "Réactiver les notifications",
        "取消静音"
    )
    val mute: String get() = t(
        "Silenciar",
        "Mute",
        "Mettre en sourdine",
        "静音"
    )
    val unblock: String get() = t(
        "Desbloquear",
        "Unblock",
        "Débloquer",
        "取消屏蔽"
    )
    val block: String get() = t(
        "Bloquear",
        "Block",
        "Bloquer",
        "屏蔽"
    )
    val deleteContact: String get() = t(
        "Eliminar contacto",
        "Delete contact",
        "Supprimer le contact",
        "删除联系人"
    )

    // ── Pruebas y bloqueo ─────────────────────────────────────────────────────
    val evidenceMenu: String get() = t(
        "Bloquear y guardar pruebas",
        "Block and save evidence",
        "Bloquer et enregistrer des preuves",
        "拉黑并保存证据"
    )
    val evidenceMenuGroup: String get() = t(
        "Guardar pruebas",
        "Save evidence",
        "Enregistrer des preuves",
        "保存证据"
    )
    val evidenceTitle: String get() = t(
        "Guardar pruebas de esta conversación",
        "Save evidence from this chat",
        "Enregistrer des preuves de cette conversation",
        "保存此对话的证据"
    )
    /**
     * The text promises the file is saved only on the device, is sent to nobody and that the other
     * person is not notified; the export code must keep all three true.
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
     * Shown alongside evidenceText because the evidence action also blocks; it promises the block
     * is silent and reversible from the contact card.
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
    val evidenceConfirm: String get() = t(
        "Guardar",
        "Save",
        "Enregistrer",
        "保存"
    )
    val evidenceSaved: String get() = t(
        "Pruebas guardadas en tu dispositivo",
        "Evidence saved on your device",
        "Preuves enregistrées sur votre appareil",
        "证据已保存到你的设备"
    )
    val evidenceFailed: String get() = t(
        "No se pudieron guardar las pruebas",
        "Couldn't save the evidence",
        "Impossible d'enregistrer les preuves",
        "无法保存证据"
    )

    /** Encabezado del archivo de pruebas. [who] es el nombre del contacto;
     *  [whenExported] la fecha ya formateada. */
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
    val saveMedia: String get() = t(
        "Guardar archivo",
        "Save file",
        "Enregistrer le fichier",
        "保存文件"
    )

    // ── Encuestas ─────────────────────────────────────────────────────────────
    val pollWhoVoted: String get() = t(
        "Ver quién votó",
        "See who voted",
        "Voir qui a voté",
        "查看谁投了票"
    )
    val pollHideVoters: String get() = t(
        "Ocultar votos",
        "Hide votes",
        "Masquer les votes",
        "隐藏投票"
    )
    val pollNobody: String get() = t(
        "nadie",
        "nobody",
        "personne",
        "无人"
    )

    /** Estado de un chat bloqueado, visible para quien lo ha
     *  bloqueado. [name] es el nombre del contacto. */
    fun youBlocked(name: String): String = t(
        "Has bloqueado a $name. No recibes sus mensajes.",
        "You blocked $name. You won't receive their messages.",
        "Vous avez bloqué $name. Vous ne recevrez pas ses messages.",
        "你已屏蔽 $name，将不再收到其消息。"
    )

    val recording: String get() = t(
        "Grabando…",
        "Recording…",
        "Enregistrement…",
        "录音中…"
    )
}
