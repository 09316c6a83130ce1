package com.evbevan.app

/**
 * Every member passes four strings to t in one fixed order: Spanish, English, French, Chinese. A
 * new entry must keep that order, or one language will show another's text. lang is fixed for the
 * life of an instance, so to switch language, build a new Loc.
 */
class Loc(private val lang: AppLang) {

    /**
     * The proximity texts stress Bluetooth and no internet. Keep that claim consistent across all
     * four languages when editing any one of them.
     */
    val proximityMessagePrivately: String
        get() = t(
            "Enviar mensaje privado",
            "Send a private message",
            "Envoyer un message privé",
            "发送私信"
        )

    val proximityPrivateChatSubtitle: String
        get() = t(
            "Cifrado y directo por Bluetooth · sin internet, solo si estáis cerca",
            "Encrypted, direct over Bluetooth · no internet, only while nearby",
            "Chiffré, direct par Bluetooth · sans internet, seulement à proximité",
            "蓝牙点对点加密 · 无需联网，仅在附近时可用"
        )

    /**
     * Shown when the private chat has no messages yet. It warns that delivery depends on the peer
     * still being in mesh range.
     */
    val proximityPrivateChatEmpty: String
        get() = t(
            "Escribe el primer mensaje. Solo llega si sigue dentro del alcance de la malla — esto no pasa por internet.",
            "Write the first message. It only arrives if they're still within mesh range — this doesn't go over the internet.",
            "Écris le premier message. Il n'arrive que si la personne est encore à portée du maillage — ça ne passe pas par internet.",
            "发送第一条消息。只有对方仍在网络范围内才能收到——这不经过互联网。"
        )

    /**
     * The out-of-range text says messages arrive later, once both are nearby again. The Chinese
     * and French versions carry the same promise.
     */
    val proximityPrivateChatOutOfRange: String
        get() = t(
            "Fuera de alcance ahora mismo — lo que escribas no llegará hasta que volváis a estar cerca.",
            "Out of range right now — anything you send won't arrive until you're both nearby again.",
            "Hors de portée en ce moment — ce que tu écris n'arrivera que lorsque vous serez de nouveau à proximité.",
            "目前不在范围内——发送的内容要等你们再次靠近时才能送达。"
        )

    val proximityChatsListButton: String
        get() = t("Mensajes privados guardados", "Saved private messages", "Messages privés enregistrés", "已保存的私信")

    /**
     * The Chinese title wraps the feature name in 「」, matching how it is quoted in
     * proximityChatsListEmpty.
     */
    val proximityChatsListTitle: String
        get() = t("Mensajes privados de Proximidad", "Nearby private messages", "Messages privés de Proximité", "「附近」私信")

    /**
     * The quoted label inside this text refers to another screen's wording. If that label is
     * renamed, update the quote in each language too. French uses « » and Chinese uses 「」 instead
     * of straight quotes.
     */
    val proximityChatsListEmpty: String
        get() = t(
            "Aún no has hablado en privado con nadie por Proximidad. Toca a un vecino en \"vecinos cerca\" para empezar.",
            "You haven't sent anyone a private Nearby message yet. Tap a neighbor under \"nearby\" to start.",
            "Tu n'as encore parlé en privé avec personne via Proximité. Touche un voisin dans « à proximité » pour commencer.",
            "你还没有通过「附近」和任何人私聊过。点击「附近的邻居」中的一位即可开始。"
        )

    val proximityNearbyNow: String
        get() = t("Cerca ahora", "Nearby now", "À proximité maintenant", "现在就在附近")

    val scanPrompt: String
        get() = t(
            "Escanea el QR de identidad de tu contacto",
            "Scan your contact's identity QR",
            "Scannez le QR d'identité de votre contact",
            "扫描联系人的身份二维码"
        )
    /**
     * The "●" glyph is part of each translated string. Every language must keep it so the status
     * looks the same.
     */
    val online: String
        get() = t("● en linea", "● online", "● en ligne", "● 在线")

    val typingNow: String get() = t("escribiendo…", "typing…", "écrit…", "正在输入…")
    val recordingNow: String get() = t("grabando audio…", "recording audio…", "enregistre un audio…", "正在录音…")
    /**
     * The name is interpolated in every translation, but word order differs by language. Keep
     * $name inside each string rather than joining it on outside.
     */
    fun groupTypingOne(name: String): String = t("$name está escribiendo…", "$name is typing…", "$name écrit…", "$name 正在输入…")
    /**
     * Covers two or more typers. The single-typer case uses groupTypingOne so it can show the
     * name.
     */
    val groupTypingMany: String get() = t("Varias personas escribiendo…", "Several people typing…", "Plusieurs personnes écrivent…", "多人正在输入…")

    /**
     * Same four texts as you2. Each property is read separately, so changing one does not change
     * the other.
     */
    val you: String get() = t("Tú", "You", "Vous", "你")
    val readMore: String get() = t("Leer más…", "Read more…", "Lire la suite…", "阅读更多…")
    val readLess: String get() = t("Leer menos", "Read less", "Réduire", "收起")
    val replyUnavailable: String get() = t("(mensaje no disponible)", "(message unavailable)", "(message indisponible)", "（消息不可用）")

    val attachFile: String get() = t("Adjuntar archivo", "Attach file", "Joindre un fichier", "附加文件")
    /**
     * The emoji prefix is repeated inside each translation rather than added by the caller. A new
     * language must copy it to match.
     */
    val sendDocuments: String get() = t("🗒️ Enviar documentos", "🗒️ Send documents", "🗒️ Envoyer des documents", "🗒️ 发送文件")
    val sendPhotoVideo: String get() = t("🖼️ Enviar fotografía o vídeo", "🖼️ Send photo or video", "🖼️ Envoyer une photo ou vidéo", "🖼️ 发送照片或视频")
    val takeVideo: String get() = t("📹 Grabar un vídeo", "📹 Take a video", "📹 Enregistrer une vidéo", "📹 录制视频")
    val sendFlashPhoto: String get() = t("🕑 Enviar Flash (foto o vídeo)", "🕑 Send Flash (photo or video)", "🕑 Envoyer un Flash (photo ou vidéo)", "🕑 发送闪图（照片或视频）")
    val flashPhoto: String get() = t("Foto Flash", "Flash photo", "Photo Flash", "闪照")
    val flashVideo: String get() = t("Vídeo Flash", "Flash video", "Vidéo Flash", "闪视频")
    val flashMedia: String get() = t("Flash", "Flash", "Flash", "闪图")
    /**
     * The "🕑" marker appears in both the unviewed and viewed Flash labels. This keeps the two
     * states looking related.
     */
    val flashTapToView: String get() = t("🕑 Flash · toca para ver una vez", "🕑 Flash · tap to view once", "🕑 Flash · touchez pour voir une fois", "🕑 闪图 · 点击查看一次")
    val flashViewedLabel: String get() = t("🕑 Flash visto", "🕑 Flash viewed", "🕑 Flash vu", "🕑 闪图已查看")
    val flashAlreadyViewed: String get() = t("Este Flash ya se ha visto.", "This Flash has already been viewed.", "Ce Flash a déjà été vu.", "此闪图已被查看。")
    /**
     * The 25 MB figure is written by hand into each translation here and again in
     * bigFileNeedsPeerOnline. If the limit changes, all eight strings must be edited together.
     */
    val fileTooBig: String get() = t("El archivo supera el límite de 25 MB.", "The file exceeds the 25 MB limit.", "Le fichier dépasse la limite de 25 Mo.", "文件超过 25 MB 限制。")
    /**
     * mb is inserted as given in all four languages. The text calls it a limit "with this
     * contact", so the caller supplies the value for the current peer.
     */
    fun fileTooBigMb(mb: Int): String = t(
        "El archivo es demasiado grande (máximo $mb MB con este contacto)",
        "That file is too big (max $mb MB with this contact)",
        "Ce fichier est trop volumineux (max $mb Mo avec ce contact)",
        "文件太大（与此联系人最多 $mb MB）"
    )
    /**
     * This text says files above the limit go phone to phone with no node and need the peer
     * online. It must stay in line with fileTooBig's threshold.
     */
    val bigFileNeedsPeerOnline: String
        get() = t(
            "Un archivo de más de 25 MB va directo de móvil a móvil, sin pasar por ningún nodo: hace falta que la otra persona tenga el teléfono encendido y la app abierta. Inténtalo cuando esté disponible.",
            "A file over 25 MB goes straight from phone to phone, through no node at all: the other person needs their phone on and the app open. Try again when they're available.",
            "Un fichier de plus de 25 Mo va directement d'un téléphone à l'autre, sans passer par un nœud : il faut que l'autre personne ait son téléphone allumé et l'app ouverte. Réessayez quand elle sera disponible.",
            "超过 25 MB 的文件会直接在两台手机之间传输，不经过任何节点：需要对方开着手机并打开应用。等对方在线时再试。"
        )
    val couldNotReadFile: String get() = t("No se pudo leer el archivo.", "Could not read the file.", "Impossible de lire le fichier.", "无法读取文件。")
    val sendingFile: String get() = t("Enviando archivo…", "Sending file…", "Envoi du fichier…", "正在发送文件…")

    val messageOptionsTitle: String get() = t("Opciones del mensaje", "Message options", "Options du message", "消息选项")
    /**
     * The shown product name is written into each translation. A rename means editing all four
     * strings.
     */
    val shareEvbevan: String get() = t("Compartir Dicra", "Share Dicra", "Partager Dicra", "分享 Dicra")

    val stickerPickerTitle: String get() = t("GIFs y stickers", "GIFs and stickers", "GIFs et stickers", "GIF 和贴纸")
    val stickerTabGifs: String get() = t("GIFs", "GIFs", "GIFs", "GIF")
    val stickerTabStickers: String get() = t("Stickers", "Stickers", "Stickers", "贴纸")
    val stickerSearchHint: String get() = t("Buscar…", "Search…", "Rechercher…", "搜索…")
    val stickerEmpty: String get() = t("Sin resultados", "No results", "Aucun résultat", "没有结果")
    val stickerErrorRetry: String get() = t("No se pudo cargar. Toca para reintentar.", "Couldn't load. Tap to retry.", "Échec du chargement. Touchez pour réessayer.", "加载失败，点击重试。")
    val stickerSendFailed: String get() = t("No se pudo enviar el GIF/sticker.", "Couldn't send the GIF/sticker.", "Impossible d'envoyer le GIF/sticker.", "GIF/贴纸发送失败。")

    val newContact: String get() = t("Nuevo contacto", "New contact", "Nouveau contact", "新联系人")
    val newGroup: String get() = t("Nuevo grupo", "New group", "Nouveau groupe", "新群组")
    val createGroupTitle: String get() = t("Crear grupo", "Create group", "Créer un groupe", "创建群组")
    val groupNameLabel: String get() = t("Nombre del grupo", "Group name", "Nom du groupe", "群组名称")
    val selectMembers: String get() = t("Elige los integrantes", "Choose members", "Choisissez les membres", "选择成员")
    val create: String get() = t("Crear", "Create", "Créer", "创建")
    val noContactsForGroup: String get() = t("Añade contactos antes de crear un grupo.", "Add contacts before creating a group.", "Ajoutez des contacts avant de créer un groupe.", "创建群组前请先添加联系人。")
    /**
     * n is inserted as-is in every language, with a single form for all counts.
     */
    fun groupMembers(n: Int): String = t("$n integrantes", "$n members", "$n membres", "$n 名成员")
    val groupAdmin: String get() = t("Administrador", "Admin", "Administrateur", "管理员")
    val inYourContacts: String get() = t("En tus contactos", "In your contacts", "Dans vos contacts", "已在联系人中")

    val createPoll: String get() = t("📊 Crear encuesta", "📊 Create poll", "📊 Créer un sondage", "📊 创建投票")
    val pollLabel: String get() = t("ENCUESTA", "POLL", "SONDAGE", "投票")
    val pollQuestion: String get() = t("Pregunta", "Question", "Question", "问题")
    fun pollOptionN(n: Int): String = t("Opción $n", "Option $n", "Option $n", "选项 $n")
    val pollAddOption: String get() = t("Añadir opción", "Add option", "Ajouter une option", "添加选项")
    val pollCreate: String get() = t("Crear", "Create", "Créer", "创建")
    /**
     * Zero and one get their own wording in every language. Any other value, including a negative
     * one, takes the generic "$n votes" form.
     */
    fun pollVotesCount(n: Int): String = when (n) {
        0 -> t("Sin votos todavía", "No votes yet", "Aucun vote", "暂无投票")
        1 -> t("1 voto", "1 vote", "1 vote", "1 票")
        else -> t("$n votos", "$n votes", "$n votes", "$n 票")
    }
    val pollPreview: String get() = t("Encuesta", "Poll", "Sondage", "投票")

    val renameGroupTitle: String get() = t("Renombrar grupo", "Rename group", "Renommer le groupe", "重命名群组")
    val addMembers: String get() = t("Añadir integrantes", "Add members", "Ajouter des membres", "添加成员")
    val removeFromGroup: String get() = t("Expulsar del grupo", "Remove from group", "Expulser du groupe", "移出群组")
    val leaveGroupAction: String get() = t("Salir del grupo", "Leave group", "Quitter le groupe", "退出群组")
    val deleteGroupAction: String get() = t("Eliminar grupo", "Delete group", "Supprimer le groupe", "删除群组")
    /**
     * This wording promises removal from this device only. deleteGroupConfirm promises deletion
     * for all members. The two texts must stay distinct.
     */
    val leaveGroupConfirm: String get() = t(
        "Saldrás del grupo y se borrará de este dispositivo.",
        "You will leave the group and it will be removed from this device.",
        "Vous quitterez le groupe et il sera supprimé de cet appareil.",
        "你将退出群组，且它会从本设备删除。"
    )
    val deleteGroupConfirm: String get() = t(
        "Se eliminará el grupo para todos sus integrantes.",
        "The group will be deleted for all its members.",
        "Le groupe sera supprimé pour tous ses membres.",
        "该群组将对所有成员删除。"
    )
    val groupMembersTitle: String get() = t("Integrantes", "Members", "Membres", "成员")

    val changeGroupPhoto: String get() = t("Cambiar imagen del grupo", "Change group photo", "Changer la photo du groupe", "更改群组头像")
    val addToContacts: String get() = t("Añadir", "Add", "Ajouter", "添加")
    val you2: String get() = t("Tú", "You", "Vous", "你")

    val openDirectChatTitle: String get() = t("Abrir conversación", "Open conversation", "Ouvrir la conversation", "打开对话")
    fun openDirectChatDesc(name: String): String = t(
        "¿Abrir un chat directo con $name? Se añadirá a tus contactos.",
        "Open a direct chat with $name? They will be added to your contacts.",
        "Ouvrir une discussion directe avec $name ? Cette personne sera ajoutée à vos contacts.",
        "与 $name 开启私聊？对方将被加入你的联系人。"
    )
    val openChatAction: String get() = t("Abrir chat", "Open chat", "Ouvrir le chat", "打开聊天")

    val disappearingTitle: String get() = t("Mensajes temporales", "Disappearing messages", "Messages éphémères", "阅后即焚消息")
    val disappearingDesc: String get() = t(
        "Los mensajes que envíes en este chat se borrarán solos al cumplirse el tiempo elegido, tanto en tu dispositivo como en el del destinatario.",
        "Messages you send in this chat will delete themselves after the chosen time, on both your device and the recipient's.",
        "Les messages que vous envoyez dans cette discussion s'effaceront d'eux-mêmes après le délai choisi, sur votre appareil et sur celui du destinataire.",
        "你在此聊天中发送的消息将在所选时间后自动删除，在你和对方的设备上都会删除。"
    )
    /**
     * These are display labels only. No duration value is attached here, so adding an option needs
     * a matching entry wherever the durations are chosen.
     */
    val disappearingOff: String get() = t("Desactivados", "Off", "Désactivés", "关闭")
    val disappearing1h: String get() = t("1 hora", "1 hour", "1 heure", "1 小时")
    val disappearing1d: String get() = t("1 día", "1 day", "1 jour", "1 天")

}
