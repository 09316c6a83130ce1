package com.evbevan.app

/**
 * Each entry passes four translations to t in fixed order: Spanish, English, French, Chinese.
 * Every new string must supply all four in that order, or the wrong language shows for some
 * locale.
 */
object Loc {
    // === Chat / envío / adjuntos ===============================================
    val sendVoiceNote get() = t("Enviar nota de voz", "Send voice note", "Envoyer la note vocale", "发送语音")
    /**
     * These are getters, not stored vals, so each read calls t again and follows a language change
     * without restarting the screen.
     */
    val attach get() = t("Adjuntar", "Attach", "Joindre", "附件")
    val encryptedMessage get() = t("Mensaje cifrado…", "Encrypted message…", "Message chiffré…", "加密消息…")
    val recordVoiceNote get() = t("Grabar nota de voz", "Record voice note", "Enregistrer une note vocale", "录制语音")
    val send get() = t("Enviar", "Send", "Envoyer", "发送")

    // === Verificación de identidad =============================================
    fun fingerprintOfTitle(name: String) = t("Huella de $name", "$name's fingerprint", "Empreinte de $name", "$name 的指纹")
    fun verifyDialogDesc(name: String) = t(
        "Compara estas dos huellas con $name en persona o por otro canal. Si coinciden, marca como verificada.",
        "Compare these two fingerprints with $name in person or over another channel. If they match, mark as verified.",
        "Comparez ces deux empreintes avec $name en personne ou par un autre canal. Si elles correspondent, marquez comme vérifié.",
        "当面或通过其他渠道与 $name 核对这两个指纹。如果一致，标记为已验证。")
    /**
     * Differs from fingerprintOfTitle only by the trailing colon, including the spaced French " :"
     * and full-width Chinese "：". Keep both forms, because one is a heading and the other a label.
     */
    fun fingerprintOfLabel(name: String) = t("Huella de $name:", "$name's fingerprint:", "Empreinte de $name :", "$name 的指纹：")
    val yourFingerprintShort get() = t("Tu huella:", "Your fingerprint:", "Votre empreinte :", "你的指纹：")
    val markVerified get() = t("Marcar verificada", "Mark verified", "Marquer vérifié", "标记为已验证")
    val removeVerification get() = t("Quitar verificacion", "Remove verification", "Retirer la vérification", "取消验证")
    fun deleteContactTitle(name: String) = t("Eliminar a $name", "Delete $name", "Supprimer $name", "删除 $name")
    val deleteContactConfirm get() = t(
        "Se eliminara el contacto y toda la conversacion de este dispositivo. ¿Continuar?",
        "The contact and the whole conversation will be removed from this device. Continue?",
        "Le contact et toute la conversation seront supprimés de cet appareil. Continuer ?",
        "该联系人及全部对话将从本设备删除。是否继续？")

    // === Voice note playback ====================
    val playVoiceNote get() = t("Reproducir nota de voz", "Play voice note", "Lire la note vocale", "播放语音")
    val voiceNote get() = t("Nota de voz", "Voice note", "Note vocale", "语音")
    val playingLabel get() = t("Reproduciendo", "Playing", "Lecture", "播放中")
    val pause get() = t("Pausar", "Pause", "Mettre en pause", "暂停")
    val pausedLabel get() = t("En pausa", "Paused", "En pause", "已暂停")
    val stop get() = t("Detener", "Stop", "Arrêter", "停止")
    val decrypting get() = t("Descifrando…", "Decrypting…", "Déchiffrement…", "解密中…")
    val image get() = t("imagen", "image", "image", "图片")
    val video get() = t("video", "video", "vidéo", "视频")

    // === Mensajes programados ====================
    val scheduleMessage get() = t("Programar mensaje", "Schedule a message", "Programmer un message", "定时发送消息")
    /**
     * Same four strings as scheduleMessage, kept as a separate key so the menu entry and the
     * dialog title can diverge later without touching callers.
     */
    val scheduleTitle get() = t("Programar mensaje", "Schedule a message", "Programmer un message", "定时发送消息")
    /**
     * This text promises the user that a scheduled message cannot be cancelled. If cancelling is
     * ever added, this text and scheduleUnsupportedNode must change with it.
     */
    val scheduleBody get() = t(
        "El nodo guardará el mensaje cifrado y lo entregará a la hora que elijas, aunque tu móvil esté apagado. Una vez programado no se puede cancelar.",
        "The node will hold the encrypted message and deliver it at the time you pick, even if your phone is off. Once scheduled it cannot be cancelled.",
        "Le nœud conservera le message chiffré et le remettra à l'heure choisie, même si votre téléphone est éteint. Une fois programmé, il ne peut plus être annulé.",
        "节点会保存这条加密消息，并在你选择的时间送达，即使你的手机处于关机状态。一旦设定便无法取消。")
    val schedulePickDate get() = t("Fecha", "Date", "Date", "日期")
    val schedulePickTime get() = t("Hora", "Time", "Heure", "时间")
    val scheduleSend get() = t("Programar", "Schedule", "Programmer", "设定")
    val scheduleEmpty get() = t("Escribe el mensaje que quieres programar.", "Write the message you want to schedule.", "Écrivez le message à programmer.", "请输入要定时发送的消息。")
    val schedulePast get() = t("Esa hora ya ha pasado: elige un momento futuro.", "That time has already passed: pick a moment in the future.", "Cette heure est déjà passée : choisissez un moment futur.", "该时间已过：请选择将来的时间。")
    /**
     * The one-year limit stated here is user-facing wording only. The check that shows it lives
     * wherever this getter is read, and both must stay in agreement.
     */
    val scheduleTooFar get() = t("Como mucho se puede programar con un año de antelación.", "You can schedule at most one year ahead.", "On peut programmer au maximum un an à l'avance.", "最多只能提前一年设定。")
    fun scheduledOk(whenText: String) = t("Programado para el $whenText", "Scheduled for $whenText", "Programmé pour le $whenText", "已设定于 $whenText")
    fun scheduledBubble(whenText: String) = t("✉️ programado · $whenText", "✉️ scheduled · $whenText", "✉️ programmé · $whenText", "✉️ 已设定 · $whenText")
    /**
     * The node version is written literally into all four translations, so raising the requirement
     * means editing four strings.
     */
    val scheduleUnsupportedNode get() = t(
        "Tu nodo no sabe programar mensajes (hace falta 1.14.0-py): se ha enviado ya.",
        "Your node cannot schedule messages (1.14.0-py needed): it has been sent right away.",
        "Votre nœud ne sait pas programmer les messages (1.14.0-py requis) : il a été envoyé tout de suite.",
        "你的节点不支持定时发送（需要 1.14.0-py）：消息已立即发出。")

    // === Estado de entrega per mensaje =====================
    val delivered get() = t("✓ entregado", "✓ delivered", "✓ livré", "✓ 已送达")
    val sentToNode get() = t("↑ enviado", "↑ sent", "↑ envoyé", "↑ 已发出")
    val queued get() = t("⧗ en cola", "⧗ queued", "⧗ en file", "⧗ 排队中")
    val readReceipt get() = t("✓✓ leído", "✓✓ read", "✓✓ lu", "✓✓ 已读")

    // === Borrado de mensajes ("para mí" / "para todos") ===
    val deleteMessageTitle get() = t("Eliminar mensaje", "Delete message", "Supprimer le message", "删除消息")
    val deleteForMe get() = t("Eliminar para mí", "Delete for me", "Supprimer pour moi", "为我删除")
    val deleteForEveryone get() = t("Eliminar para todos", "Delete for everyone", "Supprimer pour tous", "为所有人删除")

    // === Mensajes fijados (pin) ============================
    val pinMessage get() = t("Fijar mensaje", "Pin message", "Épingler le message", "置顶消息")
    val unpinMessage get() = t("Desfijar", "Unpin", "Détacher", "取消置顶")
    val pinnedLabel get() = t("Mensaje fijado", "Pinned message", "Message épinglé", "置顶消息")
    val pinChooseDuration get() = t("¿Cuánto tiempo fijado?", "Pin for how long?", "Épingler pour combien de temps ?", "置顶多长时间？")
    val pinOnlyAdmins get() = t("Solo los administradores pueden fijar mensajes en el grupo", "Only admins can pin messages in the group", "Seuls les administrateurs peuvent épingler des messages dans le groupe", "只有管理员可以在群组中置顶消息")
    /**
     * The pin durations are display labels only; the value each maps to is chosen by the caller,
     * not here.
     */
    val pin24h get() = t("24 horas", "24 hours", "24 heures", "24 小时")
    val pin7d get() = t("7 días", "7 days", "7 jours", "7 天")
    val pin1month get() = t("1 mes", "1 month", "1 mois", "1 个月")
    val pinPreviewFile get() = t("📎 Archivo", "📎 File", "📎 Fichier", "📎 文件")
    val pinPreviewContact get() = t("👤 Contacto", "👤 Contact", "👤 Contact", "👤 联系人")
    val pinPreviewPoll get() = t("📊 Encuesta", "📊 Poll", "📊 Sondage", "📊 投票")
    val pinPreviewGeneric get() = t("Mensaje", "Message", "Message", "消息")

    // === Configuración — traducción ===============
    val advancedSettings get() = t("Configuración avanzada", "Advanced settings", "Paramètres avancés", "高级设置")
    val autoTranslateTitle get() = t("Traducir mensajes recibidos", "Translate received messages", "Traduire les messages reçus", "翻译收到的消息")
    /**
     * The service name is written out in every language and is not translated.
     */
    val autoTranslateDesc get() = t("La traducción la hace el nodo (Azure); el texto original se conserva", "Translation runs on the node (Azure); the original text is kept", "La traduction se fait sur le nœud (Azure) ; le texte original est conservé", "翻译在节点上进行（Azure）；保留原文")
    val translateFrom get() = t("Idioma de origen", "Source language", "Langue source", "源语言")
    val translateTo get() = t("Idioma de destino", "Target language", "Langue cible", "目标语言")
    val translateAuto get() = t("Automático (detectar)", "Automatic (detect)", "Automatique (détecter)", "自动（检测）")
    val translating get() = t("Traduciendo…", "Translating…", "Traduction…", "翻译中…")

    // === "Abrir con" ===============================
    val openWith get() = t("Abrir con", "Open with", "Ouvrir avec", "打开方式")
    val play get() = t("Reproducir", "Play", "Lire", "播放")
    /**
     * The size in this message is text only. If the real attachment limit changes, this string has
     * to be edited by hand in all four languages.
     */
    val fileTooLarge get() = t("Archivo demasiado grande (max ~45 MB)", "File too large (max ~45 MB)", "Fichier trop volumineux (max ~45 Mo)", "文件过大（最大约 45 MB）")
    // === Errores de adjuntos, grabación y apertura ===================
    val couldNotAttach get() = t("No se pudo adjuntar", "Could not attach", "Impossible de joindre", "无法附加")
    val couldNotStartRec get() = t("No se pudo iniciar la grabacion", "Could not start recording", "Impossible de démarrer l'enregistrement", "无法开始录音")
    val micDenied get() = t("Permiso de microfono denegado", "Microphone permission denied", "Permission micro refusée", "麦克风权限被拒绝")
    val emptyRecording get() = t("Grabacion vacia", "Empty recording", "Enregistrement vide", "录音为空")
    val couldNotSendVoice get() = t("No se pudo enviar la nota de voz", "Could not send voice note", "Impossible d'envoyer la note vocale", "无法发送语音")
    val couldNotPlay get() = t("No se pudo reproducir", "Could not play", "Lecture impossible", "无法播放")
    val couldNotOpenImage get() = t("No se pudo abrir la imagen", "Could not open image", "Impossible d'ouvrir l'image", "无法打开图片")
    val couldNotOpenVideo get() = t("No se pudo abrir el video", "Could not open video", "Impossible d'ouvrir la vidéo", "无法打开视频")
    val couldNotDownload get() = t("No se pudo descargar", "Could not download", "Téléchargement impossible", "无法下载")
    val noAppToOpen get() = t("No hay ninguna app para abrir este archivo", "No app to open this file", "Aucune app pour ouvrir ce fichier", "没有可打开此文件的应用")
    val couldNotOpen get() = t("No se pudo abrir", "Could not open", "Ouverture impossible", "无法打开")

    /**
     * The product name shown to users is "Dicra" in every language, whatever the property name
     * says. Renaming it means editing each string here and in statusChannelName.
     */
    val evbevanActive get() = t("Dicra activo", "Dicra active", "Dicra actif", "Dicra 运行中")
    val e2eReceiving get() = t("Cifrado de extremo a extremo · recibiendo mensajes",
        "End-to-end encrypted · receiving messages", "Chiffré de bout en bout · réception des messages", "端到端加密 · 正在接收消息")

    /**
     * Notification channel names and descriptions are resolved when the channel is created.
     * Changing the language later may not rename a channel that already exists.
     */
    val statusChannelName get() = t("Estado de Dicra", "Dicra status", "État de Dicra", "Dicra 状态")
    val statusChannelDesc get() = t("Notificacion permanente que mantiene la app activa",
        "Persistent notification that keeps the app active", "Notification permanente qui garde l'app active", "保持应用运行的常驻通知")

    /**
     * n is interpolated without plural forms, so "1 unread" and "1 non lus" read the same as
     * larger counts.
     */
    fun widgetUnread(n: Int) = t("$n sin leer", "$n unread", "$n non lus", "$n 条未读")
    val widgetNoUnread get() = t("Sin mensajes nuevos", "No new messages", "Aucun nouveau message", "没有新消息")
    /**
     * Shown in place of message content when the app lock is on, so the widget reveals no count or
     * preview.
     */
    val widgetLocked get() = t("🔒 Mensajes ocultos (bloqueo activado)",
        "🔒 Messages hidden (app lock on)", "🔒 Messages masqués (verrouillage activé)", "🔒 消息已隐藏（已启用锁定）")

    val messagesChannel get() = t("Mensajes", "Messages", "Messages", "消息")
    val messagesChannelDesc get() = t("Avisos de mensajes entrantes", "Incoming message alerts", "Alertes de messages entrants", "新消息提醒")
    val callsChannel get() = t("Llamadas", "Calls", "Appels", "通话")
    val callsChannelDesc get() = t("Llamadas entrantes", "Incoming calls", "Appels entrants", "来电提醒")

    /**
     * The library name stays unchanged in every language so users can recognise it in system
     * settings.
     */
    val upToggle get() = t("Notificaciones instantáneas (UnifiedPush)",
        "Instant notifications (UnifiedPush)", "Notifications instantanées (UnifiedPush)", "即时通知（UnifiedPush）")
    val upDesc get() = t(
        "Avisos al momento aunque el sistema duerma la app. Funciona sola, sin Google y sin instalar nada.",
        "Instant alerts even when the system puts the app to sleep. Works on its own — no Google, nothing to install.",
        "Alertes instantanées même si le système endort l'app. Fonctionne seule, sans Google et sans rien installer.",
        "即使系统休眠本应用也能即时提醒。独立运行，无需 Google，也无需安装任何东西。")
    val upActiveIntegrated get() = t("Activo (modo integrado) ✓",
        "Active (built-in mode) ✓", "Actif (mode intégré) ✓", "已启用（内置模式）✓")

}
