package com.evbevan.app

// Localized text accessors for device linking, the companion (mirror) device
// screens, and the Lang enum. The helper used here is declared elsewhere in
// this class:
//   private fun t(es: String, en: String, fr: String, zh: String): String
object Loc {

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
     * Also the button label quoted in deviceLinkStep3.
     */
    val deviceLinkSession: String get() = t("Vincular dispositivo", "Link device", "Relier un appareil", "绑定设备")

    val deviceScanPrompt: String get() = t("Escanea el código QR del otro móvil", "Scan the QR code on the other phone", "Scannez le code QR de l'autre téléphone", "扫描另一部手机上的二维码")

    val deviceNoSessions: String get() = t("No hay dispositivos vinculados.", "No linked devices.", "Aucun appareil relié.", "没有已绑定的设备。")

    val deviceSessionsListTitle: String get() = t("Dispositivos vinculados", "Linked devices", "Appareils reliés", "已绑定的设备")

    /**
     * The name is placed into every language unchanged; only the surrounding text is translated.
     */
    fun deviceLinked(name: String): String = t(
        "Dispositivo vinculado: $name", "Device linked: $name", "Appareil relié : $name", "设备已绑定：$name")

    /**
     * Error shown when a scanned QR is not a linking code. It points the user to the screen whose
     * title is logInFromAnotherPhone, so both strings must keep the same wording in every
     * language.
     */
    val devNotALinkQr: String get() = t(
        "Ese QR no es de vinculación de dispositivo (ábrelo desde «Iniciar sesión desde otro móvil»)",
        "That QR is not a device-linking code (open it from “Log in from another phone”)",
        "Ce QR code n'est pas un code de liaison d'appareil (ouvrez-le depuis « Se connecter depuis un autre téléphone »)",
        "该二维码不是设备绑定码（请从「从其他手机登录」打开）")
    /**
     * Same wording as companionLogout, but this one is shown on the main phone to end another
     * device's session, while companionLogout is shown on the mirror device to end its own.
     */
    val deviceRevoke: String get() = t("Cerrar sesión", "Log out", "Fermer la session", "退出登录")
    val deviceRevokeConfirmTitle: String get() = t("¿Cerrar la sesión de este dispositivo?", "Close this device's session?", "Fermer la session de cet appareil ?", "关闭此设备的会话？")
    /**
     * Body of the revoke dialog on the main phone. It tells the user the revoked phone loses the
     * mirrored history and must link again, which is the counterpart of companionRevokedBody shown
     * on that phone.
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
     * This title is quoted inside devNotALinkQr in all four languages; a change here has to be
     * copied there.
     */
    val logInFromAnotherPhone: String get() = t("Iniciar sesión desde otro móvil", "Log in from another phone", "Se connecter depuis un autre téléphone", "从其他手机登录")

    /** What the new device is doing while it waits for the other phone. */
    val deviceLinkWaitingTitle: String get() = t("Vincular con tu otro móvil", "Link with your other phone", "Relier à votre autre téléphone", "与你的另一部手机绑定")
    /**
     * The first of three numbered steps shown on the new device while it waits; Step2 and Step3
     * continue from here, so they are read in order.
     */
    val deviceLinkStep1: String get() = t("Abre Dicra en tu OTRO móvil (el que ya tiene tu cuenta)", "Open Dicra on your OTHER phone (the one that already has your account)", "Ouvrez Dicra sur votre AUTRE téléphone (celui qui a déjà votre compte)", "在你的另一部手机上打开 Dicra（已经登录你账户的那一部）")
    /**
     * Menu path the user follows on the other phone; it must match the real screen titles there in
     * each language.
     */
    val deviceLinkStep2: String get() = t("Identidad → Otros dispositivos verificados", "Identity → Other verified devices", "Identité → Autres appareils vérifiés", "身份 → 其他已验证设备")
    /**
     * The quoted button name must match deviceLinkSession in each language, or the instructions
     * point to a button that does not exist.
     */
    val deviceLinkStep3: String get() = t("Pulsa «Vincular dispositivo» y escanea este código", "Tap “Link device” and scan this code", "Touchez « Relier un appareil » et scannez ce code", "点按「绑定设备」并扫描此码")
    val deviceLinkWaiting: String get() = t("esperando vinculación…", "waiting to be linked…", "en attente de liaison…", "等待绑定…")
    /**
     * Leaving the wait screen this way starts a fresh identity instead of linking, so the label
     * names both effects.
     */
    val deviceLinkCancel: String get() = t("Cancelar y crear identidad nueva", "Cancel and create a new identity", "Annuler et créer une nouvelle identité", "取消并创建新身份")

    // ----- Companion (mirror) device screens -----

    val companionNotice: String get() = t("Este dispositivo espeja las conversaciones de tu otro móvil: tiene que estar encendido y con conexión. Las llamadas se hablan allí.", "This device mirrors your other phone's conversations: it must be on and connected. Calls are spoken there.", "Cet appareil reflète les conversations de votre autre téléphone : il doit être allumé et connecté. Les appels se tiennent là-bas.", "此设备镜像你另一部手机的会话：该手机需保持开机并联网。通话在那部手机上进行。")
    val companionEmptyList: String get() = t("Sin conversaciones todavía. Se sincronizan desde tu otro móvil.", "No conversations yet. They sync from your other phone.", "Pas encore de conversations. Elles se synchronisent depuis votre autre téléphone.", "还没有会话。它们会从你的另一部手机同步过来。")
    val companionEmptyChat: String get() = t("Elige una conversación", "Pick a conversation", "Choisissez une conversation", "选择一个会话")
    /**
     * Placeholder for content that stays on the main phone and is not shown on this mirror device.
     */
    val companionOnPhone: String get() = t("disponible en tu otro móvil", "available on your other phone", "disponible sur votre autre téléphone", "请在你的另一部手机上查看")

    // Tile labels for media messages.
    val companionPhoto: String get() = t("📷 Foto", "📷 Photo", "📷 Photo", "📷 照片")
    /**
     * Tile labels for media messages. Each one starts with an emoji so it still reads as a media
     * tile when no preview is shown; the emoji is the same in all languages.
     */
    val companionVideo: String get() = t("📹 Vídeo", "📹 Video", "📹 Vidéo", "📹 视频")
    val companionVoice: String get() = t("🎤 Nota de voz", "🎤 Voice note", "🎤 Note vocale", "🎤 语音留言")
    val companionFile: String get() = t("📎 Archivo", "📎 File", "📎 Fichier", "📎 文件")

    /** A file that can no longer be downloaded. */
    val companionFileGone: String get() = t(
        "No se pudo descargar. Los archivos caducan a las 72 h; sigue en tu otro móvil.",
        "Couldn't download it. Files expire after 72 h; it's still on your other phone.",
        "Téléchargement impossible. Les fichiers expirent au bout de 72 h ; il reste sur votre autre téléphone.",
        "无法下载。文件 72 小时后过期；它仍在你的另一部手机上。")

    val companionTapToOpen: String get() = t("Toca para abrir", "Tap to open", "Touchez pour ouvrir", "点按打开")
    val companionDownloading: String get() = t("Descargando…", "Downloading…", "Téléchargement…", "正在下载…")

    /**
     * Shown while the hold-to-record gesture is active; companionRecordHint is the idle prompt for
     * the same control.
     */
    val companionRecording: String get() = t("Grabando…", "Recording…", "Enregistrement…", "正在录音…")
    val companionRecordHint: String get() = t("Mantén pulsado para grabar", "Hold to record", "Maintenez pour enregistrer", "按住录音")
    /**
     * Shown when recording is attempted without microphone permission.
     */
    val companionMicDenied: String get() = t("Hace falta el permiso de micrófono para grabar.", "Microphone permission is needed to record.", "L'autorisation du microphone est nécessaire pour enregistrer.", "录音需要麦克风权限。")

    val companionSendPhoto: String get() = t("Enviar foto", "Send photo", "Envoyer une photo", "发送照片")
    val companionMenu: String get() = t("Menú", "Menu", "Menu", "菜单")
    val companionRefresh: String get() = t("Resincronizar", "Resync", "Resynchroniser", "重新同步")
    val companionLogout: String get() = t("Cerrar sesión", "Log out", "Fermer la session", "退出登录")
    val companionLogoutConfirmTitle: String get() = t("¿Cerrar esta sesión?", "Close this session?", "Fermer cette session ?", "关闭此会话？")
    /**
     * Confirmation for logging out on the mirror device itself. It says only local keys and
     * history are dropped and the other phone is unaffected, unlike deviceRevokeConfirmText.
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
     * Shown on the mirror device when its session ends from outside. It covers both a logout done
     * from the other phone and a revocation, so the wording does not say which one happened.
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
     * Label placed before the name of the phone this device mirrors, so it reads as a prefix in
     * every language ("Mirror of" + name).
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
    // ----- UI language -----

    enum class Lang { ES, EN, FR, ZH }
}
