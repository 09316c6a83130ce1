package com.evbevan.app

// Localized UI strings for push notification options, call relay and stealth settings,
// error messages, and the web session and other-device screens. Each string is picked
// by the private helper t(es, en, fr, zh), declared elsewhere in the class.
class Loc {

    /**
     * Every string here is a get() property rather than a stored val, so t() runs again on each
     * read. A language change therefore shows up the next time a screen reads the property,
     * without rebuilding this object. Arguments always go in the order Spanish, English, French,
     * Chinese, matching t(es, en, fr, zh).
     */
    val upActive: String get() = t("Activo — endpoint recibido ✓", "Active — endpoint received ✓", "Actif — endpoint reçu ✓", "已启用 — 已收到 endpoint ✓")
    val upWaiting: String get() = t("Esperando al distribuidor…", "Waiting for the distributor…", "En attente du distributeur…", "等待分发器…")
    val upPickTitle: String get() = t("Notificaciones instantáneas", "Instant notifications", "Notifications instantanées", "即时通知")
    val relayCallsToggle: String get() = t("Llamadas por el nodo (red restringida)", "Route calls through the node (restricted network)", "Appels via le nœud (réseau restreint)", "通过节点中转通话（受限网络）")
    /**
     * The four translations are separate literals. Any change to the port or trade-off wording has
     * to be repeated in all four, or the languages will disagree.
     */
    val relayCallsDesc: String get() = t("Envía todo el audio por el relay del nodo, en el puerto 443, en vez de intentar conexión directa. Úsalo donde las llamadas se bloqueen; también oculta tu IP a la otra persona. A cambio: algo más de latencia.",
        "Sends all call audio through the node's relay on port 443 instead of trying a direct connection. Use it where calls get blocked; it also hides your IP from the other person. Trade-off: a bit more latency.",
        "Envoie tout l'audio via le relais du nœud sur le port 443 au lieu d'une connexion directe. À utiliser là où les appels sont bloqués ; masque aussi votre IP. En échange : un peu plus de latence.",
        "将通话音频全部经由节点在 443 端口中转，而不尝试直连。适用于通话被封锁的网络；同时对对方隐藏你的 IP。代价：延迟略高。")
    val stealthToggle: String get() = t("Modo sigiloso (red vigilada)", "Stealth mode (monitored network)", "Mode furtif (réseau surveillé)", "隐身模式（受监控网络）")
    /**
     * This description and relayCallsDesc both end with a trade-off sentence. Keep that structure
     * in every language so the two toggles read alike.
     */
    val stealthDesc: String get() = t("Rellena tus mensajes con el nodo hasta tamaños fijos para que un observador de red no pueda deducir nada por el tamaño de lo que envías o recibes (el contenido ya va cifrado). No cambia con quién hablas ni qué dices; solo disfraza la forma del tráfico. A cambio: gasta algo más de datos.",
        "Pads your traffic with the node to fixed sizes so a network observer can't infer anything from the size of what you send or receive (the content is already encrypted). It doesn't change who you talk to or what you say; it just disguises the shape of the traffic. Trade-off: uses a bit more data.",
        "Complète votre trafic avec le nœud jusqu'à des tailles fixes pour qu'un observateur réseau ne puisse rien déduire de la taille de ce que vous envoyez ou recevez (le contenu est déjà chiffré). Cela ne change ni vos interlocuteurs ni vos messages ; cela masque juste la forme du trafic. En échange : un peu plus de données.",
        "将你与节点之间的流量填充到固定大小，使网络观察者无法从你收发内容的大小推断出任何信息（内容本已加密）。它不改变你与谁通话或说了什么，只是掩盖流量的形状。代价：略微多耗流量。")
    /**
     * The "\n\n" splits this text into two paragraphs, one per option. The order follows the
     * buttons upUseIntegrated and then upUseDistributor.
     */
    val upPickBody: String get() = t("El modo integrado no necesita nada más: la app mantiene su propia conexión y, si el sistema la duerme, un despertador propio la revive cada pocos minutos.\n\nSi ya usas una app distribuidora de UnifiedPush (ntfy, NextPush…), puedes apoyarte en ella para que los avisos lleguen aún más rápido con menos batería.",
        "Built-in mode needs nothing else: the app keeps its own connection alive and, if the system sleeps it, its own alarm wakes it every few minutes.\n\nIf you already use a UnifiedPush distributor app (ntfy, NextPush…), you can lean on it for even faster alerts with less battery.",
        "Le mode intégré ne nécessite rien d'autre : l'app garde sa propre connexion et, si le système l'endort, sa propre alarme la réveille régulièrement.\n\nSi vous utilisez déjà un distributeur UnifiedPush (ntfy, NextPush…), vous pouvez vous appuyer dessus pour des alertes encore plus rapides.",
        "内置模式无需其他任何东西：应用保持自己的连接；若被系统休眠，其自带的闹钟会每隔几分钟将其唤醒。\n\n如果你已在使用 UnifiedPush 分发器应用（ntfy、NextPush 等），可以借助它获得更快、更省电的提醒。")
    val upUseIntegrated: String get() = t("Usar el modo integrado", "Use built-in mode", "Utiliser le mode intégré", "使用内置模式")
    val upUseDistributor: String get() = t("Usar un distribuidor", "Use a distributor", "Utiliser un distributeur", "使用分发器")
    val replyHint: String get() = t("Escribe una respuesta…", "Type a reply…", "Écrire une réponse…", "输入回复…")
    val couldNotProcessImage: String get() = t("No se pudo procesar la imagen", "Could not process the image", "Impossible de traiter l'image", "无法处理图片")
    val configureNodeForFiles: String get() = t("Configura un nodo rendezvous para enviar archivos", "Set a rendezvous node to send files", "Configurez un nœud rendezvous pour envoyer des fichiers", "请先设置汇合节点以发送文件")
    val errorSendingFile: String get() = t("Error al enviar el archivo", "Error sending file", "Erreur d'envoi du fichier", "发送文件出错")
    val errorSending: String get() = t("Error al enviar", "Error sending", "Erreur d'envoi", "发送出错")
    /**
     * msg is nullable and is interpolated directly, so a null message appears as the literal text
     * "null" in every language.
     */
    fun nodeUnavailable(msg: String?): String = t("Nodo no disponible: $msg", "Node unavailable: $msg", "Nœud indisponible : $msg", "节点不可用：$msg")
    /**
     * msgDiscardedCrypto and msgDiscardedSig share a sentence shape and differ only in the reason.
     * They let the user tell a decryption failure from a signature failure for the same sender.
     */
    fun msgDiscardedCrypto(name: String): String = t("Mensaje descartado de $name: cifrado invalido", "Message from $name discarded: invalid encryption", "Message de $name rejeté : chiffrement invalide", "已丢弃 $name 的消息：加密无效")
    /**
     * The ellipsis is fixed text placed after id, so the message always reads as if id were cut
     * short. Callers pass only the part to display.
     */
    fun msgIgnoredUnknown(id: String): String = t("Mensaje ignorado de un desconocido ($id…)", "Ignored message from an unknown sender ($id…)", "Message ignoré d'un inconnu ($id…)", "已忽略来自未知发件人的消息（$id…）")
    fun msgDiscardedSig(name: String): String = t("Mensaje descartado de $name: firma invalida", "Message from $name discarded: invalid signature", "Message de $name rejeté : signature invalide", "已丢弃 $name 的消息：签名无效")
    val noIdentity: String get() = t("Sin identidad", "No identity", "Aucune identité", "无身份")
    val unknownContact: String get() = t("Contacto desconocido", "Unknown contact", "Contact inconnu", "未知联系人")
    val couldNotReadCard: String get() = t("No se pudo leer la tarjeta de contacto", "Could not read the contact card", "Impossible de lire la carte de contact", "无法读取联系人名片")
    /**
     * This is shown when the card's identifier does not match its keys, which is a different case
     * from couldNotReadCard, where the card itself could not be read.
     */
    val invalidCard: String get() = t("Tarjeta invalida: el identificador no coincide con las claves", "Invalid card: the ID does not match the keys", "Carte invalide : l'identifiant ne correspond pas aux clés", "名片无效：标识与密钥不匹配")
    val yourOwnCard: String get() = t("Esa es tu propia tarjeta", "That's your own card", "C'est votre propre carte", "这是你自己的名片")
    val noNodeToDownload: String get() = t("No hay nodo para descargar", "No node to download from", "Aucun nœud pour télécharger", "没有可下载的节点")
    val msgNoFile: String get() = t("Mensaje sin archivo", "Message has no file", "Message sans fichier", "消息不含文件")
    val missingFileKey: String get() = t("Falta la clave del archivo", "Missing file key", "Clé de fichier manquante", "缺少文件密钥")
    val missingFileNonce: String get() = t("Falta el nonce del archivo", "Missing file nonce", "Nonce de fichier manquant", "缺少文件随机数")
    /**
     * The button and the title below hold identical text but are separate keys. Either can be
     * reworded without touching the other.
     */
    val webSessionsButton: String get() = t("Ostrel Web", "Ostrel Web", "Ostrel Web", "Ostrel 网页版")
    val webSessionsTitle: String get() = t("Ostrel Web", "Ostrel Web", "Ostrel Web", "Ostrel 网页版")
    val webSessionsInfo: String get() = t("Usa Ostrel desde el navegador de tu ordenador. Abre web.ostrel.example, pulsa «Vincular sesión» y escanea el código QR que aparece en la pantalla.", "Use Ostrel from your computer's browser. Open web.ostrel.example, tap “Link session” and scan the QR code shown on the screen.", "Utilisez Ostrel depuis le navigateur de votre ordinateur. Ouvrez web.ostrel.example, touchez « Relier une session » et scannez le code QR affiché à l'écran.", "在电脑浏览器中使用 Ostrel。打开 web.ostrel.example，点按「绑定会话」并扫描屏幕上的二维码。")
    val webSecurityNote: String get() = t("Los mensajes se espejan cifrados de extremo a extremo entre tu teléfono y el navegador; el teléfono debe estar encendido y con conexión. Cerrar la pestaña termina la sesión en el navegador.", "Messages are mirrored end-to-end encrypted between your phone and the browser; the phone must be on and connected. Closing the tab ends the session in the browser.", "Les messages sont reflétés chiffrés de bout en bout entre votre téléphone et le navigateur ; le téléphone doit être allumé et connecté. Fermer l'onglet termine la session du navigateur.", "消息在你的手机与浏览器之间以端到端加密方式镜像；手机需保持开机并联网。关闭标签页即结束浏览器中的会话。")
    val webLinkSession: String get() = t("Vincular sesión", "Link session", "Relier une session", "绑定会话")
    val webScanPrompt: String get() = t("Escanea el código QR de web.ostrel.example", "Scan the QR code at web.ostrel.example", "Scannez le code QR de web.ostrel.example", "扫描 web.ostrel.example 上的二维码")
    val webNoSessions: String get() = t("No hay sesiones vinculadas.", "No linked sessions.", "Aucune session reliée.", "没有已绑定的会话。")
    val webSessionsListTitle: String get() = t("Sesiones abiertas", "Open sessions", "Sessions ouvertes", "已打开的会话")
    /**
     * name is inserted as given. An empty name leaves the sentence ending at the colon.
     */
    fun webLinked(name: String): String = t("Sesión vinculada: $name", "Session linked: $name", "Session reliée : $name", "会话已绑定：$name")
    val webNotALinkQr: String get() = t("Ese QR no es de Ostrel Web (usa el de web.ostrel.example)", "That QR is not from Ostrel Web (use the one at web.ostrel.example)", "Ce QR ne vient pas de Ostrel Web (utilisez celui de web.ostrel.example)", "该二维码不是 Ostrel 网页版的（请使用 web.ostrel.example 上的二维码）")
    /**
     * webLinkedAt and webLastActive are bare labels with no placeholder. The screen places the
     * time next to them, so no punctuation is added here.
     */
    val webLinkedAt: String get() = t("Vinculada", "Linked", "Reliée", "绑定于")
    val webLastActive: String get() = t("Última actividad", "Last active", "Dernière activité", "最近活动")
    /**
     * The Spanish and French text say "close session" while the English says "Log out". Any
     * rewording should keep the sense that this revokes the web session, as the confirm dialog
     * below describes.
     */
    val webRevoke: String get() = t("Cerrar sesión", "Log out", "Fermer la session", "退出登录")
    val webRevokeConfirmTitle: String get() = t("¿Cerrar esta sesión web?", "Close this web session?", "Fermer cette session web ?", "关闭此网页会话？")
    /**
     * This states what revoking means to the user. It must stay consistent with webSecurityNote,
     * which says closing the tab also ends the browser session.
     */
    val webRevokeConfirmText: String get() = t("El navegador dejará de recibir tus mensajes y olvidará el historial espejado.", "The browser will stop receiving your messages and forget the mirrored history.", "Le navigateur ne recevra plus vos messages et oubliera l'historique miroir.", "该浏览器将不再接收你的消息，并忘记镜像的聊天记录。")

    // --- Otros dispositivos verificados ---
    val otherDevicesButton: String get() = t("Otros dispositivos verificados", "Other verified devices", "Autres appareils vérifiés", "其他已验证设备")
    /**
     * Like the web session strings, the button and the title are separate keys holding the same
     * text.
     */
    val otherDevicesTitle: String get() = t("Otros dispositivos verificados", "Other verified devices", "Autres appareils vérifiés", "其他已验证设备")
    /**
     * "OTRO"/"OTHER"/"AUTRE" are capitalized for emphasis in three languages. Chinese has no
     * capitals, so that version says "that phone" (那部手机) instead.
     */
    val otherDevicesInfo: String get() = t("Usa tu cuenta desde otro móvil con Ostrel instalado. En el OTRO móvil, elige «Iniciar sesión desde otro móvil» en la pantalla de bienvenida y escanea aquí el código QR que te muestre.", "Use your account from another phone with Ostrel installed. On the OTHER phone, pick “Log in from another phone” on the welcome screen and scan the QR code it shows here.", "Utilisez votre compte depuis un autre téléphone avec Ostrel installé. Sur l'AUTRE téléphone, choisissez « Se connecter depuis un autre téléphone » sur l'écran d'accueil et scannez ici le code QR affiché.", "在另一部安装了 Ostrel 的手机上使用你的账户。在那部手机上，于欢迎界面选择「从其他手机登录」，然后在此处扫描它显示的二维码。")
}
