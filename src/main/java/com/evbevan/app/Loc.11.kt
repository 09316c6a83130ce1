package com.evbevan.app

/**
 * Every entry passes four strings to t in the same order: Spanish, English, French, then Chinese.
 * A new entry must keep that order, or a language will show another language's text.
 */
class Loc {

  // ── Self-notes (Saved Messages)
  val selfNotesTitle get() = t("Notas para mí", "Notes to self", "Mes notes", "我的备忘")
  /**
   * The text promises that notes never leave the device. Keep it consistent with how self-notes
   * are actually stored.
   */
  val selfNotesHint get() = t("Solo tú ves esto. No sale de este teléfono: no pasa por ningún nodo.", "Only you see this. It never leaves this phone: it goes through no node.", "Vous seul voyez ceci. Rien ne quitte ce téléphone : aucun nœud n'est utilisé.", "只有你能看到。它不会离开这台手机，也不经过任何节点。")
  val selfNotesEmpty get() = t("Guarda aquí lo que no quieras perder: notas, enlaces, fotos.", "Keep here whatever you don't want to lose: notes, links, photos.", "Gardez ici ce que vous ne voulez pas perdre : notes, liens, photos.", "把你不想丢的东西放这里：笔记、链接、照片。")

  // ── Chat media browser (media that went through this chat)
  val chatMediaTitle get() = t("Fotos y archivos", "Media and files", "Photos et fichiers", "媒体与文件")
  val chatMediaAll get() = t("Todo", "All", "Tout", "全部")
  val chatMediaPhotos get() = t("Fotos", "Photos", "Photos", "照片")
  val chatMediaVideos get() = t("Vídeos", "Videos", "Vidéos", "视频")
  val chatMediaVoice get() = t("Voz", "Voice", "Voix", "语音")
  val chatMediaLinks get() = t("Enlaces", "Links", "Liens", "链接")
  val chatMediaDocs get() = t("Archivos", "Files", "Fichiers", "文件")
  val chatMediaEmpty get() = t("Nada de este tipo en esta conversación.", "Nothing of this kind in this conversation.", "Rien de ce type dans cette conversation.", "此对话中没有这类内容。")

  // ── Per-chat lock (biometric/PIN before opening it)
  val chatLockOn get() = t("Bloquear esta conversación", "Lock this chat", "Verrouiller cette conversation", "锁定此对话")
  val chatLockOff get() = t("Quitar el bloqueo", "Unlock this chat", "Retirer le verrou", "解除锁定")
  val chatLockDesc get() = t("Pedirá tu huella o PIN al abrirla, y no mostrará el contenido en avisos ni en el widget.", "It will ask for your fingerprint or PIN to open, and won't show content in notifications or the widget.", "Elle demandera votre empreinte ou code pour s'ouvrir, et n'affichera rien dans les notifications ni le widget.", "打开时会要求指纹或 PIN，通知与小组件中也不会显示内容。")
  val chatLockAuthTitle get() = t("Conversación bloqueada", "Locked chat", "Conversation verrouillée", "已锁定的对话")
  val chatLockAuthSub get() = t("Confirma tu identidad para abrirla", "Confirm your identity to open it", "Confirmez votre identité pour l'ouvrir", "确认身份以打开")
  /**
   * This is used in place of the real content for a locked chat, so the preview never carries
   * message text.
   */
  val chatLockedPreview get() = t("🔒 Mensaje bloqueado", "🔒 Locked message", "🔒 Message verrouillé", "🔒 已锁定的消息")

  // ── Live location
  val liveLocTitle get() = t("Ubicación en vivo", "Live location", "Position en direct", "实时位置")
  val liveLoc15 get() = t("15 minutos", "15 minutes", "15 minutes", "15 分钟")
  val liveLoc30 get() = t("30 minutos", "30 minutes", "30 minutes", "30 分钟")
  val liveLoc60 get() = t("1 hora", "1 hour", "1 heure", "1 小时")
  val liveLocStop get() = t("Dejar de compartir", "Stop sharing", "Arrêter le partage", "停止共享")
  val liveLocSharing get() = t("Compartiendo tu ubicación", "Sharing your location", "Partage de votre position", "正在共享你的位置")
  /**
   * A function rather than a getter because the count is built into every variant before t picks
   * one. With min = 5 the English variant reads "5 min left". The Chinese variant also puts the
   * number in the middle, so word order differs per language and the number cannot be appended
   * afterwards.
   */
  fun liveLocLeft(min: Int) = t("Quedan $min min", "$min min left", "Encore $min min", "还剩 $min 分钟")
  val liveLocEnded get() = t("Ubicación en vivo terminada", "Live location ended", "Partage terminé", "实时位置已结束")
  /**
   * The text states updates every minute, and the duration choices above offer 15, 30 and 60
   * minutes. These numbers are repeated as literal text in each language.
   */
  val liveLocNote get() = t("Tu posición se envía cifrada cada minuto hasta que acabe el tiempo o pulses parar. La descarga del mapa la hace tu móvil, no el suyo.", "Your position is sent encrypted every minute until the time runs out or you stop it. Your phone downloads the map, not theirs.", "Votre position est envoyée chiffrée chaque minute jusqu'à la fin du délai ou l'arrêt. C'est votre téléphone qui télécharge la carte, pas le sien.", "在时间结束或你停止之前，你的位置每分钟加密发送一次。地图由你的手机下载，不是对方的。")

  // ── Groups: roles and invite links
  val groupCreator get() = t("Creador", "Creator", "Créateur", "创建者")
  val groupPromote get() = t("Hacer admin", "Make admin", "Nommer admin", "设为管理员")
  val groupDemote get() = t("Quitar admin", "Remove admin", "Retirer admin", "取消管理员")
  val groupViaLink get() = t("Entró por enlace", "Joined via link", "Entré par lien", "通过链接加入")
  /**
   * The text describes the admin and creator permissions. Nothing here enforces them; it is only
   * the description shown to users.
   */
  val groupAdminsNote get() = t("Los administradores pueden añadir, quitar y renombrar. Solo el creador puede nombrarlos y destituirlos.", "Admins can add, remove and rename. Only the creator can appoint and dismiss them.", "Les administrateurs peuvent ajouter, retirer et renommer. Seul le créateur peut les nommer et les révoquer.", "管理员可以添加、移除和改名。只有创建者可以任命和撤销管理员。")
  val groupInviteTitle get() = t("Invitar al grupo", "Invite to group", "Inviter au groupe", "邀请加入群组")
  val groupInviteShare get() = t("Compartir invitación", "Share invite", "Partager l'invitation", "分享邀请")
  val groupInviteQr get() = t("Mostrar QR", "Show QR", "Afficher le QR", "显示二维码")
  /**
   * The text states a 24-hour expiry and single use. These figures are written into every language
   * and are not derived from any value here, so all four variants must be edited if the rule
   * changes.
   */
  val groupInviteExplain get() = t("Quien reciba esto te pedirá entrar y tú decides. La invitación caduca en 24 horas y solo la puede usar una persona a la vez.", "Whoever gets this will ask you to join and you decide. The invite expires in 24 hours and only one person can use it at a time.", "Celui qui la reçoit vous demandera d'entrer et vous décidez. L'invitation expire en 24 heures et une seule personne peut l'utiliser à la fois.", "收到邀请的人会向你申请加入，由你决定。邀请 24 小时后失效，且同一时间只能一人使用。")
  /**
   * Both names are built into all four variants, each with its own quote marks around the group
   * name. Keep both placeholders in every language when editing, or that language will drop the
   * requester or the group.
   */
  fun groupJoinRequest(name: String, group: String) = t("$name quiere entrar en “$group”", "$name wants to join “$group”", "$name souhaite rejoindre « $group »", "$name 想加入「$group」")
  val groupJoinAccept get() = t("Añadir al grupo", "Add to group", "Ajouter au groupe", "加入群组")
  val groupJoinReject get() = t("Rechazar", "Reject", "Refuser", "拒绝")
  val groupInviteAsk get() = t("Pedir entrar", "Ask to join", "Demander à rejoindre", "申请加入")
  val groupInviteSent get() = t("Petición enviada. Entrarás cuando el administrador la acepte.", "Request sent. You'll join when the admin accepts it.", "Demande envoyée. Vous entrerez quand l'administrateur l'acceptera.", "申请已发送。管理员同意后你就会加入。")
  val groupInviteExpired get() = t("Esa invitación ya no vale", "That invite is no longer valid", "Cette invitation n'est plus valable", "该邀请已失效")

  // ── SAS verification dialog
  val sasTitle get() = t("Número de seguridad", "Security number", "Numéro de sécurité", "安全码")
  /**
   * The text promises four words. Keep it in step with however many words the verification screen
   * actually shows.
   */
  val sasExplain get() = t("Leedlas en voz alta: si los dos veis las mismas cuatro palabras, nadie está en medio de esta llamada.", "Read them out loud: if you both see the same four words, nobody is in the middle of this call.", "Lisez-les à voix haute : si vous voyez tous les deux les mêmes quatre mots, personne n'est au milieu de cet appel.", "把它们念出来：如果双方看到的四个词相同，就没有人在这通通话中间。")
  val sasWaiting get() = t("Calculando…", "Computing…", "Calcul…", "计算中…")

  // ── Photo editor (blur, draw and crop before sending)
  val photoEditTitle get() = t("Editar antes de enviar", "Edit before sending", "Modifier avant l'envoi", "发送前编辑")
  val photoBlur get() = t("Difuminar", "Blur", "Flouter", "打码")
  val photoDraw get() = t("Dibujar", "Draw", "Dessiner", "涂画")
  val photoCrop get() = t("Recortar", "Crop", "Rogner", "裁剪")
  val photoCropApply get() = t("Aplicar recorte", "Apply crop", "Appliquer", "应用裁剪")
  val photoCropApplyHint get() = t("Arrastra para elegir la zona y pulsa Aplicar recorte.", "Drag to pick the area, then tap Apply crop.", "Faites glisser pour choisir la zone, puis Appliquer.", "拖动选择区域，然后点击应用裁剪。")
  val photoUse get() = t("Enviar", "Send", "Envoyer", "发送")
  /**
   * The text promises that covered areas are removed from the sent image itself, not just hidden
   * on top of it.
   */
  val photoEditHint get() = t("Lo que tapes aquí se borra de la foto de verdad: no viaja debajo.", "Whatever you cover here is erased from the actual photo: it doesn't travel underneath.", "Ce que vous masquez ici est effacé de la photo elle-même : rien ne voyage en dessous.", "你在这里遮盖的内容会真正从照片中抹除，不会藏在下面一起发送。")

  // ── Self-integrity: verifying this install
  val apkCheckButton get() = t("Comprobar esta instalación", "Verify this install", "Vérifier cette installation", "校验本次安装")
  val apkCheckSub get() = t("Compara la app que tienes con la publicada en la web", "Compares the app you have with the one published on the web", "Compare l'app que vous avez avec celle publiée sur le web", "把你安装的应用与官网发布的版本进行比对")
  val apkChecking get() = t("Calculando la huella…", "Hashing the app…", "Calcul de l'empreinte…", "正在计算校验值…")
  val apkTitle get() = t("Integridad de la app", "App integrity", "Intégrité de l'app", "应用完整性")
  val apkMatch get() = t("✅ Coincide con la versión publicada. La app que tienes es exactamente la que se publicó, byte a byte.", "✅ Matches the published version. The app you have is exactly the one that was published, byte for byte.", "✅ Correspond à la version publiée. L'app que vous avez est exactement celle qui a été publiée, octet par octet.", "✅ 与官网发布的版本一致。你安装的应用与发布版本逐字节相同。")
  /**
   * This text claims the installed and published versions are equal but their hashes differ. Show
   * it only in that case; a different version must get apkOtherVersion instead, or users will be
   * told a genuine older install was tampered with.
   */
  val apkMismatch get() = t("🛑 NO coincide con la versión publicada, y es la misma versión. Esta app no salió de downloads.example: puede venir de un tercero o estar manipulada. Desinstálala y vuelve a instalarla desde downloads.example.", "🛑 Does NOT match the published version, and it is the same version. This app did not come from downloads.example: it may come from a third party or be tampered with. Uninstall it and install again from downloads.example.", "🛑 NE correspond PAS à la version publiée, et c'est la même version. Cette app ne vient pas de downloads.example : elle peut provenir d'un tiers ou avoir été modifiée. Désinstallez-la et réinstallez depuis downloads.example.", "🛑 与发布版本不一致，而且版本号相同。这个应用不是来自 downloads.example：它可能来自第三方或已被篡改。请卸载并从 downloads.example 重新安装。")
  /**
   * This covers a version number that differs from the published one. In that case the two
   * fingerprints are expected to differ, so the text draws no conclusion about tampering.
   */
  val apkOtherVersion get() = t("Tu versión no es la última publicada, así que las huellas no tienen por qué coincidir: no se puede comprobar nada. Actualiza y vuelve a comprobarlo.", "Your version isn't the latest published one, so the fingerprints don't have to match: nothing can be verified. Update and check again.", "Votre version n'est pas la dernière publiée, les empreintes n'ont donc pas à correspondre : rien ne peut être vérifié. Mettez à jour puis revérifiez.", "你的版本不是最新发布版，因此校验值本就不必相同：无法据此判断。请先更新再重新校验。")
  /**
   * This covers a failed lookup of the published version. It is kept separate from the mismatch
   * text so that being offline is never reported as tampering.
   */
  val apkUnknown get() = t("No se ha podido consultar la versión publicada (sin conexión, o la web no responde). Vuelve a intentarlo más tarde.", "Couldn't fetch the published version (offline, or the site isn't responding). Try again later.", "Impossible d'obtenir la version publiée (hors ligne, ou le site ne répond pas). Réessayez plus tard.", "无法获取已发布的版本（离线，或网站无响应）。请稍后再试。")
  val apkInstalledLabel get() = t("Esta app", "This app", "Cette app", "本应用")
  val apkPublishedLabel get() = t("Publicada", "Published", "Publiée", "已发布")

  // ── Electrum server reachability check
  val electrumTitle get() = t("Servidor Electrum", "Electrum server", "Serveur Electrum", "Electrum 服务器")
  val electrumChecking get() = t("Comprobando…", "Checking…", "Vérification…", "正在检查…")
  val electrumAlive get() = t("Responde", "Responding", "Répond", "有响应")
  val electrumDead get() = t("No responde", "Not responding", "Ne répond pas", "无响应")
  /**
   * The latency is shown as the raw Long passed in, with no rounding or unit conversion. A value
   * of 120 reads "Latency: 120 ms" in English.
   */
  fun electrumLatency(ms: Long) = t("Latencia: $ms ms", "Latency: $ms ms", "Latence : $ms ms", "延迟：$ms 毫秒")
}
