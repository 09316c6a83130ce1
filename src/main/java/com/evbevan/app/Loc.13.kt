package com.evbevan.app

/**
 * Every entry is a getter, so it is rebuilt on each read rather than cached. Each call to t passes
 * the same four texts in a fixed order: Spanish, English, French, Chinese.
 */
object Loc {
    val migrateSkipToSetup get() = t(
        "Continuar sin migrar (crear una identidad nueva)",
        "Continue without migrating (create a new identity)",
        "Continuer sans migrer (créer une nouvelle identité)",
        "不迁移并继续（创建新身份）",
    )

    // Cartel anti-duplicados de la app heredada de Evbevan, tras migrar a Dicra.
    val migratedAwayTitle get() = t(
        "Esta app ya migró a Dicra", "This app has migrated to Dicra",
        "Cette app a migré vers Dicra", "本应用已迁移到 Dicra",
    )
    /**
     * The body names the new app and tells the user the old one is switched off. Keep it
     * consistent with migratedAwayTitle in all four languages.
     */
    val migratedAwayBody get() = t(
        "Tus datos viven ahora en la nueva app Dicra. Esta instalación está desactivada para no duplicar mensajes: usa la nueva app y desinstala esta cuando quieras.",
        "Your data now lives in the new Dicra app. This install is deactivated to avoid duplicating messages: use the new app and uninstall this one whenever you like.",
        "Vos données vivent désormais dans la nouvelle app Dicra. Cette installation est désactivée pour éviter les doublons : utilisez la nouvelle app et désinstallez celle-ci quand vous voulez.",
        "你的数据现已迁移到新的 Dicra 应用。为避免消息重复，本安装已停用：请使用新应用，并随时卸载本应用。",
    )
    val migratedAwayUninstall get() = t(
        "Desinstalar esta app", "Uninstall this app",
        "Désinstaller cette app", "卸载本应用",
    )

    // ── Llamadas ──
    val callButton get() = t("Llamar", "Call", "Appeler", "通话")
    val callVideoButton get() = t("Videollamada", "Video call", "Appel vidéo", "视频通话")
    /**
     * The parenthetical tells the user the other side must update Dicra, not this device.
     */
    val callUnsupported get() = t(
        "Este contacto aún no puede recibir llamadas (necesita actualizar Dicra).",
        "This contact can't receive calls yet (they need to update Dicra).",
        "Ce contact ne peut pas encore recevoir d'appels (il doit mettre à jour Dicra).",
        "该联系人暂时无法接听通话（需要更新 Dicra）。",
    )
    val callIncoming get() = t("Llamada entrante", "Incoming call", "Appel entrant", "来电")
    val callIncomingVideo get() = t(
        "Videollamada entrante", "Incoming video call", "Appel vidéo entrant", "视频来电"
    )
    val callOutgoing get() = t("Llamando…", "Calling…", "Appel…", "正在呼叫…")
    val callOutgoingVideo get() = t(
        "Videollamada…", "Video calling…", "Appel vidéo…", "正在视频呼叫…"
    )
    val callCameraOff get() = t("Apagar cámara", "Camera off", "Couper la caméra", "关闭摄像头")
    val callCameraOn get() = t("Encender cámara", "Camera on", "Activer la caméra", "打开摄像头")
    val callSwitchCamera get() = t("Cambiar cámara", "Switch camera", "Changer de caméra", "切换摄像头")
    val callCamPermission get() = t(
        "Se necesita permiso de cámara para las videollamadas.",
        "Camera permission is required for video calls.",
        "L'autorisation de la caméra est requise pour les appels vidéo.",
        "视频通话需要摄像头权限。",
    )
    val callConnecting get() = t("Conectando…", "Connecting…", "Connexion…", "连接中…")
    val callActive get() = t("En llamada", "On call", "En appel", "通话中")
    val callAccept get() = t("Aceptar", "Accept", "Accepter", "接听")
    val callReject get() = t("Rechazar", "Decline", "Refuser", "拒接")
    val callHangUp get() = t("Colgar", "Hang up", "Raccrocher", "挂断")
    val callMute get() = t("Silenciar", "Mute", "Muet", "静音")
    val callUnmute get() = t("Activar micro", "Unmute", "Activer le micro", "取消静音")
    val callSpeaker get() = t("Altavoz", "Speaker", "Haut-parleur", "扬声器")
    val callMicPermission get() = t(
        "Se necesita permiso de micrófono para las llamadas.",
        "Microphone permission is required for calls.",
        "L'autorisation du microphone est requise pour les appels.",
        "通话需要麦克风权限。",
    )
    val callEndedHangup get() = t("Llamada finalizada", "Call ended", "Appel terminé", "通话已结束")
    /**
     * This is the caller-side text when the callee declines. callLogRejectedIn covers the reverse
     * direction.
     */
    val callEndedRejected get() = t(
        "Llamada rechazada", "Call declined", "Appel refusé", "通话被拒接"
    )
    val callEndedBusy get() = t("Ocupado", "Busy", "Occupé", "忙线")
    val callEndedTimeout get() = t(
        "Sin respuesta", "No answer", "Pas de réponse", "无人接听"
    )
    val callReconnecting get() = t(
        "Reconectando…", "Reconnecting…", "Reconnexion…", "正在重新连接…"
    )
    val callEndedNetwork get() = t(
        "Llamada cortada por la conexión",
        "Call dropped: connection lost",
        "Appel interrompu : connexion perdue",
        "通话因网络中断",
    )
    val callEndedMissed get() = t(
        "Llamada perdida", "Missed call", "Appel manqué", "未接来电"
    )
    val callMinimize get() = t(
        "Minimizar", "Minimise", "Réduire", "最小化"
    )
    val callBackToCall get() = t(
        "Volver a la llamada", "Back to the call", "Revenir à l'appel", "返回通话"
    )
    /**
     * The Spanish text matches callActive, but this is a separate key so the two can diverge in
     * other languages.
     */
    val callInProgress get() = t(
        "En llamada", "On a call", "Appel en cours", "通话中"
    )

    // ── Historial de llamadas ──
    val callLogOutgoing get() = t("Llamada saliente", "Outgoing call", "Appel sortant", "拨出电话")
    val callLogIncoming get() = t("Llamada entrante", "Incoming call", "Appel entrant", "来电")
    val callLogMissed get() = t("Llamada perdida", "Missed call", "Appel manqué", "未接来电")
    val callLogNoAnswer get() = t("Sin respuesta", "No answer", "Pas de réponse", "无人接听")
    /**
     * This is the outgoing rejection, where the other party declined. The incoming variant is
     * callLogRejectedIn below.
     */
    val callLogRejectedOut get() = t(
        "Llamada rechazada", "Call declined", "Appel refusé", "通话被拒接")
    val callLogRejectedIn get() = t(
        "Has rechazado la llamada", "You declined the call", "Vous avez refusé l'appel", "你拒接了通话")
    val callLogBusy get() = t("Ocupado", "Busy", "Occupé", "忙线")
    /**
     * The result is minutes and two-digit seconds with no hour field, and it is identical in every
     * language. For example, 125 gives "2:05" and 3725 gives "62:05".
     */
    fun callLogDuration(sec: Int) = "%d:%02d".format(sec / 60, sec % 60)

    // ── Bloqueo de app (huella / código del sistema) ──
    val unlockSubtitle get() = t("Usa tu huella o el bloqueo del teléfono", "Use your fingerprint or screen lock", "Utilisez votre empreinte ou le verrouillage de l'écran", "使用指纹或屏幕锁")
    val unlockButton get() = t("Desbloquear", "Unlock", "Déverrouiller", "解锁")
    val noDeviceLock get() = t("El teléfono no tiene bloqueo de pantalla configurado.", "Your phone has no screen lock set.", "Aucun verrouillage d'écran n'est configuré.", "手机未设置屏幕锁。")

    // ── Actualizaciones in-app ──
    val checkUpdates get() = t("Buscar actualización", "Check for updates", "Rechercher une mise à jour", "检查更新")
    val checkingUpdate get() = t("Comprobando…", "Checking…", "Vérification…", "正在检查…")
    val upToDate get() = t("Ya tienes la última versión.", "You're on the latest version.", "Vous avez déjà la dernière version.", "已是最新版本。")
    val updateAvailableTitle get() = t("Actualización disponible", "Update available", "Mise à jour disponible", "有可用更新")
    /**
     * The version string is inserted verbatim after the sparkle in every language.
     */
    fun updateReadyButton(version: String) = t("✨ Actualizar a $version", "✨ Update to $version", "✨ Mettre à jour vers $version", "✨ 更新到 $version")
    /**
     * size arrives already formatted and is inserted as given. Each translation promises a SHA-256
     * integrity check before install, which is the same check reported by updateCorrupted.
     */
    fun updateAvailable(v: String, size: String) = t(
        "Hay una versión nueva: $v ($size). Se descargará de la web oficial (updates.example) y se verificará su integridad (SHA-256) antes de instalar.",
        "New version available: $v ($size). It will be downloaded from the official site (updates.example) and integrity-checked (SHA-256) before installing.",
        "Nouvelle version disponible : $v ($size). Elle sera téléchargée depuis le site officiel (updates.example) et vérifiée (SHA-256) avant l'installation.",
        "有新版本：$v（$size）。将从官方网站（updates.example）下载并在安装前校验完整性（SHA-256）。",
    )
    val downloadInstall get() = t("Descargar e instalar", "Download & install", "Télécharger et installer", "下载并安装")
    val downloadingUpdate get() = t("Descargando…", "Downloading…", "Téléchargement…", "下载中…")
    val updateCheckFailed get() = t("No se pudo comprobar si hay actualizaciones.", "Could not check for updates.", "Impossible de vérifier les mises à jour.", "无法检查更新。")
    val updateCorrupted get() = t("La descarga no supera la verificación de integridad (SHA-256).", "The download failed the integrity check (SHA-256).", "Le téléchargement a échoué à la vérification d'intégrité (SHA-256).", "下载未通过完整性校验（SHA-256）。")

    val connecting get() = t("● conectando…", "● connecting…", "● connexion…", "● 连接中…")
    val refresh get() = t("Actualizar", "Refresh", "Actualiser", "刷新")
    val addContact get() = t("Anadir contacto", "Add contact", "Ajouter un contact", "添加联系人")
    /**
     * n is not pluralised, so every language uses a neutral "(s)" form or a counter.
     */
    fun outboxQueued(n: Int) = t(
        "$n mensaje(s) en cola, se entregaran cuando el destinatario este disponible",
        "$n message(s) queued, will be delivered when the recipient is available",
        "$n message(s) en attente, seront livrés quand le destinataire sera disponible",
        "$n 条消息排队中，将在对方可用时送达")
    /**
     * The \n breaks are part of the text and lay the empty-state message out on three lines.
     */
    val noContacts get() = t(
        "Aun no tienes contactos.\nPulsa + para escanear el QR de identidad\nde alguien, o pega su tarjeta.",
        "No contacts yet.\nTap + to scan someone's identity QR,\nor paste their card.",
        "Aucun contact pour l'instant.\nAppuyez sur + pour scanner un QR d'identité,\nou collez sa carte.",
        "还没有联系人。\n点击 + 扫描对方的身份二维码，\n或粘贴其名片。")
    val blocked get() = t("bloqueado", "blocked", "bloqué", "已屏蔽")
    val muted get() = t("silenciado", "muted", "en sourdine", "已静音")
    val file get() = t("archivo", "file", "fichier", "文件")

    fun contactAdded(name: String) = t(
        "Contacto anadido: $name", "Contact added: $name",
        "Contact ajouté : $name", "已添加联系人：$name")
    /**
     * This is an alias, so changing addContact also changes this title.
     */
    val addContactTitle get() = addContact
    val scanQrIdentity get() = t("Escanear QR de identidad", "Scan identity QR", "Scanner le QR d'identité", "扫描身份二维码")
    /**
     * "dicra:" is kept literal in every translation because it is the text the pasted card starts
     * with.
     */
    val orPasteCard get() = t(
        "O pega la tarjeta que te compartieron (empieza por dicra:).",
        "Or paste the card they shared (starts with dicra:).",
        "Ou collez la carte partagée (commence par dicra:).",
        "或粘贴对方分享的名片（以 dicra: 开头）。")
    val addPasted get() = t("Anadir pegada", "Add pasted", "Ajouter (collé)", "添加已粘贴")

    // ── Música para historias (canciones de Audius, vía el nodo) ──
    val storyMusicTitle get() = t("Música para la historia", "Music for the story", "Musique pour la story", "动态配乐")
    val storyMusicSearch get() = t("Buscar canción…", "Search a song…", "Chercher une chanson…", "搜索歌曲…")
    val storyMusicLoading get() = t("Buscando…", "Searching…", "Recherche…", "搜索中…")
    /**
     * The hint points at the node, because song results come through it.
     */
    val storyMusicEmpty get() = t("Sin resultados (¿el nodo tiene la música activada?)", "No results (does the node have music enabled?)", "Aucun résultat (le nœud a-t-il la musique activée ?)", "没有结果（节点是否已启用音乐？）")
    val storyMusicPublish get() = t("Publicar con música", "Post with music", "Publier avec musique", "带配乐发布")
    val storyMusicNone get() = t("Publicar sin música", "Post without music", "Publier sans musique", "不带配乐发布")
    val storyMusicKeepAudio get() = t("Conservar su audio", "Keep its audio", "Garder son audio", "保留原声")
    // Historia de texto.
    val storyText get() = t("Texto", "Text", "Texte", "文字")
    val storyTextHint get() = t("Escribe tu historia…", "Write your story…", "Écrivez votre story…", "写下你的动态…")
    val storyTextNext get() = t("Continuar", "Continue", "Continuer", "继续")

    // ── Chats archivados ──
    val archivedTitle get() = t("Archivados", "Archived", "Archivées", "已归档")
    val archive get() = t("Archivar", "Archive", "Archiver", "归档")
    val unarchive get() = t("Desarchivar", "Unarchive", "Désarchiver", "取消归档")
    /**
     * The hint states that archiving only moves the chat, while messages and alerts are unchanged.
     */
    val archiveHint get() = t(
        "Se moverá a la sección Archivados, arriba de la lista. Los mensajes y avisos siguen igual.",
        "It will move to the Archived section at the top of the list. Messages and alerts stay the same.",
        "Il passera dans la section Archivées, en haut de la liste. Messages et alertes ne changent pas.",
        "将移入列表顶部的「已归档」栏目。消息和通知不受影响。")
    val unarchiveHint get() = t("Volverá a la lista principal de conversaciones.", "It will return to the main conversation list.", "Il reviendra dans la liste principale.", "将返回主会话列表。")

    /**
     * This is the attribution line for the music picker and names the catalogue source.
     */
    val storyMusicCredit get() = t("Catálogo de Audius, servido por tu nodo", "Audius catalog, served by your node", "Catalogue Audius, servi par votre nœud", "Audius 曲库，由你的节点提供")
    val cancel get() = t("Cancelar", "Cancel", "Annuler", "取消")
    val save get() = t("Guardar", "Save", "Enregistrer", "保存")
    val close get() = t("Cerrar", "Close", "Fermer", "关闭")
    val delete get() = t("Eliminar", "Delete", "Supprimer", "删除")
    val open get() = t("Abrir", "Open", "Ouvrir", "打开")
}
