package com.evbevan.app

// Read-only text properties that return localized strings for backup, location, news, reader,
// storage, SMS wipe, and alert messages. Each one passes its Spanish, English, French and
// Chinese texts to t().
class Loc {

    /**
     * Each property has a custom getter, so t() runs on every read instead of once at
     * construction. A change of language therefore shows up the next time a property is read,
     * without rebuilding this object. Arguments are always passed in the order Spanish, English,
     * French, Chinese. Swapping two of them silently shows the wrong language, because every
     * parameter is a plain String.
     */
    val backupWrongPass: String get() = t(
        "Frase incorrecta o archivo dañado.", "Wrong passphrase or corrupted file.",
        "Phrase incorrecte ou fichier corrompu.", "口令错误或文件已损坏。"
    )
    /**
     * This covers a file that is not recognised as a backup at all. backupWrongPass covers a file
     * that is recognised but cannot be decrypted.
     */
    val backupInvalid: String get() = t(
        "El archivo no es una copia de Dicra válida.", "The file is not a valid Dicra backup.",
        "Ce fichier n'est pas une sauvegarde Dicra valide.", "该文件不是有效的 Dicra 备份。"
    )

    val exportAction: String get() = t("Exportar", "Export", "Exporter", "导出")
    val working: String get() = t("Procesando…", "Working…", "Traitement…", "处理中…")
    val takePhoto: String get() = t("📷 Hacer una foto", "📷 Take a photo", "📷 Prendre une photo", "📷 拍照")
    val cameraDenied: String get() = t("Permiso de cámara denegado",
        "Camera permission denied", "Permission caméra refusée", "相机权限被拒绝")
    val sendLocation: String get() = t("📍 Enviar ubicación",
        "📍 Send location", "📍 Envoyer ma position", "📍 发送位置")
    val gettingLocation: String get() = t("Obteniendo ubicación…",
        "Getting location…", "Obtention de la position…", "正在获取位置…")
    val locationUnavailable: String get() = t("No se pudo obtener la ubicación",
        "Could not get your location", "Impossible d'obtenir la position", "无法获取位置")
    val locationDenied: String get() = t("Permiso de ubicación denegado",
        "Location permission denied", "Permission de localisation refusée", "位置权限被拒绝")
    val myLocationText: String get() = t("📍 Mi ubicación",
        "📍 My location", "📍 Ma position", "📍 我的位置")

    // === Noticias ===
    val tabNews: String get() = t("Noticias", "News", "Actus", "新闻")
    /**
     * The "\n" splits the message into a headline line and an explanation line. Keep one newline
     * in each language so all of them lay out the same way.
     */
    val newsUnavailable: String
        get() = t(
            "No hay noticias disponibles.\nTu nodo no tiene la caché de noticias activada o no hay conexión.",
            "No news available.\nYour node has the news cache disabled or you are offline.",
            "Pas d'actualités disponibles.\nVotre nœud n'a pas le cache d'actus activé ou vous êtes hors ligne.",
            "暂无新闻。\n你的节点未启用新闻缓存或当前离线。"
        )
    /**
     * The second line promises the app keeps retrying until the news loads. That matches a retry
     * loop with no cap, not a fixed number of attempts.
     */
    val newsRetrying: String
        get() = t(
            "Reintentando…\nSeguimos probando hasta que carguen.",
            "Retrying…\nWe'll keep trying until they load.",
            "Nouvel essai…\nOn continue jusqu'à ce qu'elles se chargent.",
            "正在重试…\n我们会一直尝试直到加载成功。"
        )
    /**
     * This text claims news sites never see the user's IP because the node fetches the headlines.
     * It also says that tapping a headline opens the browser, where that no longer holds;
     * gfwWarnText covers that external open.
     */
    val newsPrivacyNote: String
        get() = t(
            "Las descarga tu nodo: los medios nunca ven tu IP. Tocar un titular abre el enlace en el navegador.",
            "Fetched by your node: news sites never see your IP. Tapping a headline opens it in your browser.",
            "Téléchargées par votre nœud : les médias ne voient jamais votre IP. Toucher un titre l'ouvre dans le navigateur.",
            "由你的节点获取：媒体永远看不到你的 IP。点击标题在浏览器中打开。"
        )
    val newsLangEs: String get() = t("Versión española", "Spanish edition", "Édition espagnole", "西班牙语版")
    val newsLangEn: String get() = t("Versión inglesa", "English edition", "Édition anglaise", "英语版")
    val newsLangFr: String get() = t("Versión francesa", "French edition", "Édition française", "法语版")
    val newsLangZh: String get() = t("Versión china", "Chinese edition", "Édition chinoise", "中文版")
    val newsShare: String get() = t("Compartir noticia", "Share story", "Partager l'article", "分享新闻")

    // Aviso al abrir un enlace externo: en China continental el cortafuegos nacional podría
    // restringir o bloquear el acceso, y el intento podría quedar registrado por el operador.
    val gfwWarnTitle: String get() = t("Aviso", "Warning", "Avertissement", "访问提示")
    /**
     * The Chinese text is worded differently from the other three. It says only that local network
     * restrictions may limit access and that the attempt may be logged, and it never names a
     * country or a firewall. A translator syncing languages should not assume the four arguments
     * say the same thing here.
     */
    val gfwWarnText: String
        get() = t(
            "Si te encuentras en territorio de China continental, el cortafuegos nacional podría restringir o bloquear el acceso a este enlace, y el intento de acceso podría quedar registrado por tu operador.",
            "If you are in mainland China, the national firewall may restrict or block access to this link, and the attempt may be logged by your carrier.",
            "Si vous êtes en Chine continentale, le pare-feu national peut restreindre ou bloquer l'accès à ce lien, et la tentative peut être enregistrée par votre opérateur.",
            "由于当地的网络限制，此链接可能无法访问或访问受限，访问尝试也可能被运营商记录。"
        )
    val openAnyway: String get() = t("Abrir igualmente", "Open anyway", "Ouvrir quand même", "仍要打开")
    /**
     * The property name and the displayed product name differ. Callers use the property name, and
     * the user sees the text.
     */
    val browseWithEvbevan: String get() = t(
        "Navegar usando Dicra", "Browse with Dicra",
        "Naviguer avec Dicra", "用 Dicra 浏览"
    )
    val readerLoading: String get() = t("Cargando de forma segura…",
        "Loading securely…", "Chargement sécurisé…", "正在安全加载…")
    val readerFailed: String get() = t("No se pudo cargar la página",
        "Could not load the page", "Impossible de charger la page", "无法加载页面")
    val retry: String get() = t("Reintentar", "Retry", "Réessayer", "重试")

    // === Recuperación ante un fallo de almacenamiento ===
    // Los datos guardados no se han podido descifrar: no se borra nada sin que el usuario
    // lo decida (reintentar o empezar de cero).
    val storageErrTitle: String get() = t("No se han podido leer tus datos",
        "Your data could not be read", "Vos données n'ont pas pu être lues", "无法读取你的数据")
    /**
     * Each language is built from adjacent literals joined with +. Every piece except the last
     * ends in a space, so the words do not run together. The English and Chinese versions stress
     * that starting over erases data, while the French one does not. The text promises that
     * nothing is deleted until the user chooses, so the recovery flow must keep that true.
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
    val storageStartOver: String get() = t("Empezar de cero (borra)",
        "Start over (erases)", "Repartir de zéro (efface)", "重新开始（会删除）")
    /**
     * This is the second confirmation after storageStartOver. Its wording assumes the erase cannot
     * be reversed, apart from the .vsb restore mentioned in storageErrText.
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

    val sent: String get() = t("Enviado", "Sent", "Envoyé", "已发送")

    // === Preferencia 'Ocultar sección Noticias' ===
    val hideNewsToggle: String get() = t("Ocultar sección Noticias",
        "Hide the News section", "Masquer la section Actus", "隐藏“新闻”栏目")
    val hideNewsDesc: String get() = t(
        "Quita la pestaña de noticias de la barra inferior.",
        "Removes the news tab from the bottom bar.",
        "Retire l'onglet actus de la barre inférieure.",
        "从底栏移除新闻标签页。"
    )

    // === Preferencia 'Ocultar sección Hoy' (historias) ===
    val hideTodayToggle: String get() = t("Ocultar sección Hoy",
        "Hide the Today section", "Masquer la section Aujourd'hui", "隐藏“今天”栏目")
    /**
     * Hiding the tab does not stop stories from being received. The text states this explicitly.
     */
    val hideTodayDesc: String get() = t(
        "Quita la pestaña de historias de la barra inferior. Las historias se siguen recibiendo; solo se oculta la sección.",
        "Removes the stories tab from the bottom bar. Stories are still received; only the section is hidden.",
        "Retire l'onglet stories de la barre inférieure. Les stories sont toujours reçues ; seule la section est masquée.",
        "从底栏移除动态标签页。动态仍会接收，只是隐藏栏目。"
    )

    // === No molestar (DND) ===
    val dndToggle: String get() = t("No quiero ser molestado",
        "Do not disturb me", "Ne pas me déranger", "请勿打扰")
    /**
     * This text promises that messages still arrive while do-not-disturb is on. Only nudges and
     * the sound and vibration of critical alerts are suppressed.
     */
    val dndDesc: String get() = t(
        "Ignora los toques (👋) y la vibración/sonido de las alertas críticas (🚨). Los mensajes llegan igual.",
        "Ignores nudges (👋) and the vibration/sound of critical alerts (🚨). Messages still arrive.",
        "Ignore les wizz (👋) et la vibration/son des alertes critiques (🚨). Les messages arrivent quand même.",
        "忽略提醒（👋）和紧急警报（🚨）的振动/声音。消息仍会送达。"
    )
    val dndConfirmTitle: String get() = t("Desactivar alertas",
        "Disable alerts", "Désactiver les alertes", "停用警报")
    /**
     * This warning is shown before do-not-disturb is turned on, and disable below is its
     * confirming button label.
     */
    val dndConfirmText: String get() = t(
        "Las alertas críticas podrían salvar la vida de alguien. ¿Estás seguro de querer desactivarlas?",
        "Critical alerts could save someone's life. Are you sure you want to disable them?",
        "Les alertes critiques pourraient sauver la vie de quelqu'un. Voulez-vous vraiment les désactiver ?",
        "紧急警报可能挽救某人的生命。确定要停用吗？"
    )
    val disable: String get() = t("Desactivar", "Disable", "Désactiver", "停用")

    // === Borrado por SMS con contraseña ===
    val smsWipeTitle: String get() = t("Contraseña de borrado por SMS",
        "SMS wipe password", "Mot de passe d'effacement par SMS", "短信擦除密码")
    val smsWipeLabel: String get() = t("Contraseña",
        "Password", "Mot de passe", "密码")
    /**
     * The trigger example appears in every language as *WORD# DELETE ALL, with "DELETE ALL" left
     * in English and two spaces around the format. The wording here has to keep matching the
     * format the wipe handler actually accepts. The text also promises that contacts, groups,
     * identity and wallet survive and that an empty field disables the feature, so changes to the
     * wipe scope must update this text too.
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
    val smsWipeSave: String get() = t("Guardar", "Save", "Enregistrer", "保存")
    val smsWipeSaved: String get() = t("Contraseña de borrado por SMS guardada.",
        "SMS wipe password saved.", "Mot de passe d'effacement par SMS enregistré.",
        "短信擦除密码已保存。")
    val smsWipeCleared: String get() = t("Borrado por SMS desactivado.",
        "SMS wipe disabled.", "Effacement par SMS désactivé.", "短信擦除已停用。")
    /**
     * This is shown when SMS read permission is missing. A saved password alone does not arm the
     * wipe.
     */
    val smsWipeNeedsPermission: String get() = t(
        "Sin permiso para leer los SMS, el borrado por SMS no puede funcionar.",
        "Without permission to read SMS, SMS wipe cannot work.",
        "Sans l'autorisation de lire les SMS, l'effacement par SMS ne peut pas fonctionner.",
        "没有读取短信的权限，短信擦除将无法工作。")

    // === Avisos restringidos por el destinatario ===
    val nudgeDisabledByPeer: String get() = t(
        "El usuario ha desactivado esta función.", "This user has disabled this feature.",
        "Cet utilisateur a désactivé cette fonction.", "对方已停用此功能。")
    val restrictedAlertTitle: String get() = t("Aviso restringido",
        "Alert restricted", "Avis restreint", "提醒已受限")
    val restrictedAlertBody: String get() = t(
        "Esta persona ha restringido este tipo de avisos.",
        "This person has restricted this type of alert.",
        "Cette personne a restreint ce type d'avis.",
        "对方已限制此类提醒。")

    /**
     * The Chinese text means "OK" rather than a literal "accept". This label is used for
     * acknowledgement buttons.
     */
    val accept: String get() = t("Aceptar", "Accept", "Accepter", "确定")
}
