package com.evbevan.app

/**
 * Locale strings for the surfaces localized beyond Spanish: Spanish (default), English, French and
 * Chinese. Each string is an inline (es, en, fr, zh) switch.
 */
class Loc {

  /**
   * Every string here passes its arguments in the order es, en, fr, zh; swapping two arguments
   * shows the wrong language with no compile error, since all four are plain Strings.
   */
  val electrumNotUsedYet: String
    get() = t(
      "Aún no se ha conectado en esta sesión: este es el primero que se probaría.",
      "Not connected yet in this session: this is the first one it would try.",
      "Pas encore connecté durant cette session : voici le premier qui serait essayé.",
      "本次会话尚未连接：这是将要尝试的第一个服务器。")

  /**
   * This must stay consistent with the server list being tried in order, because the text promises
   * an automatic move to the next entry.
   */
  val electrumFailoverNote: String
    get() = t(
      "Si este falla, la cartera pasa sola al siguiente de la lista.",
      "If this one fails, the wallet moves on to the next one by itself.",
      "En cas d'échec, le portefeuille passe tout seul au suivant.",
      "如果它失效，钱包会自动切换到列表中的下一个。")

  val electrumRecheck: String
    get() = t("Comprobar de nuevo", "Check again", "Vérifier à nouveau", "重新检查")

  /**
   * These are getters rather than stored vals, so the text is chosen again on each read and
   * follows a language change without rebuilding this object.
   */
  val themeTitle: String get() = t("Aspecto", "Appearance", "Apparence", "外观")
  val themeDark: String get() = t("Modo noche", "Dark", "Nuit", "夜间模式")
  val themeLight: String get() = t("Modo claro", "Light", "Clair", "浅色模式")
  val themeSystem: String get() = t("Automático", "Automatic", "Automatique", "自动")
  val themeSystemNote: String
    get() = t("Automático sigue el ajuste de tu teléfono.", "Automatic follows your phone's setting.",
      "Automatique suit le réglage de votre téléphone.", "自动模式跟随手机的系统设置。")

  val tabToday: String get() = t("Hoy", "Today", "Aujourd'hui", "今天")

  /** Number of contacts with new stories today. */
  fun todayUnseenDesc(n: Int): String {
    // Spanish pluralises the noun only for n other than 1, so 0 gives "0 contactos" and 1 gives "1
    // contacto"; negative values are not special-cased.
    val es = "Hoy: $n ${if (n == 1) "contacto" else "contactos"} con historias nuevas"
    // English adds "s" for every n other than 1, so 1 gives "1 contact" and 2 or 0 gives "2
    // contacts" or "0 contacts".
    val en = "Today: $n contact${if (n == 1) "" else "s"} with new stories"
    // French follows the same rule as English here, so 0 gets the plural "0 contacts" even though
    // French usage often keeps zero singular.
    val fr = "Aujourd'hui : $n contact${if (n == 1) "" else "s"} avec de nouvelles stories"
    // Chinese has no plural form, so one string serves every n.
    val zh = "今天：$n 位联系人有新动态"
    // All four variants are built before one is chosen, and they are passed in the fixed order es,
    // en, fr, zh that every getter in this class uses.
    return t(es, en, fr, zh)
  }

  val uploadTodayStories: String
    get() = t("+ Sube tus historias de hoy", "+ Upload your stories for today",
      "+ Publiez vos stories du jour", "+ 上传你今天的动态")

  /**
   * The "\n" is part of the text and splits the message into two lines wherever the string is
   * shown whole.
   */
  val todayEmpty: String
    get() = t(
      "Nadie ha subido historias hoy.\nLas historias desaparecen a las 24 horas.",
      "No one has uploaded stories today.\nStories disappear after 24 hours.",
      "Personne n'a publié de story aujourd'hui.\nLes stories disparaissent après 24 heures.",
      "今天还没有人上传动态。\n动态会在 24 小时后消失。")

  val myStories: String get() = t("Tus historias", "Your stories", "Vos stories", "我的动态")
  val storyPublished: String
    get() = t("Historia publicada (24 h)", "Story published (24 h)", "Story publiée (24 h)", "动态已发布（24小时）")
  val storyPhoto: String get() = t("Foto", "Photo", "Photo", "照片")
  val storyVideo: String get() = t("Vídeo", "Video", "Vidéo", "视频")
  val storyPickKind: String
    get() = t("¿Qué quieres publicar?", "What do you want to post?", "Que voulez-vous publier ?", "你想发布什么？")

  /** Published, but n contacts won't see it because their app can't play video. */
  fun storyPublishedVideoPartial(n: Int): String {
    // Unlike todayUnseenDesc, this uses a neutral "(s)" form, so one wording covers every n,
    // including 1.
    val es = "Historia publicada (24 h). $n contacto(s) no la verán: su app aún no admite vídeo."
    val en = "Story published (24 h). $n contact(s) won't see it: their app doesn't support video yet."
    val fr = "Story publiée (24 h). $n contact(s) ne la verront pas : leur app ne gère pas encore la vidéo."
    val zh = "动态已发布（24小时）。$n 位联系人看不到：他们的应用尚不支持视频。"
    return t(es, en, fr, zh)
  }
  /**
   * Its wording in each language must read correctly ahead of a list of viewers.
   */
  val storySeenBy: String get() = t("Visto por", "Seen by", "Vu par", "已看成员")
  val deleteStory: String get() = t("Eliminar", "Delete", "Supprimer", "删除")
  /**
   * The count is written with a neutral "(s)" or "(ies)" form instead of branching on n, so 1 and
   * 5 share the same wording.
   */
  fun storiesCount(n: Int): String = t("$n historia(s)", "$n story(ies)", "$n story(s)", "$n 条动态")

  /** Shown in a thread when you reacted to a contact's story. */
  val storyReactedByYou: String
    get() = t("Reaccionaste a su historia", "You reacted to their story", "Vous avez réagi à sa story", "你回应了他的动态")

  /** A small "Reply" action under a contact's story. */
  val storyReply: String get() = t("Responder a la historia", "Reply to the story", "Répondre à la story", "回复动态")
  val storyReplyHint: String get() = t("Escribe una respuesta…", "Write a reply…", "Écrivez une réponse…", "写下回复…")
  val storyReplySent: String get() = t("Respuesta enviada", "Reply sent", "Réponse envoyée", "回复已发送")
  /** Shown in a thread when you replied to a contact's story. */
  val storyRepliedByYou: String
    get() = t("Respondiste a su historia", "You replied to their story", "Vous avez répondu à sa story", "你回复了他的动态")
  /** Shown when a contact replied to your story. */
  val storyRepliedToYours: String
    get() = t("Respondió a tu historia", "They replied to your story", "Il/elle a répondu à votre story", "回复了你的动态")
  /** Shown when a contact reacted to your story. */
  val storyReactedToYours: String
    get() = t("Reaccionó a tu historia", "Reacted to your story", "A réagi à votre story", "回应了你的动态")
  /** Conversation-list preview for a story reaction. */
  val storyReactionPreview: String
    get() = t("Reacción a una historia", "Story reaction", "Réaction à une story", "动态回应")

  val appLockToggle: String
    get() = t("Pedir huella/PIN al abrir", "Require fingerprint/PIN on launch",
      "Exiger l'empreinte/code au lancement", "打开时要求指纹/PIN")
  val appLockDesc: String
    get() = t("Protege la app con el bloqueo de tu teléfono (huella, PIN o patrón).",
      "Protects the app with your phone's lock (fingerprint, PIN or pattern).",
      "Protège l'app avec le verrouillage de votre téléphone (empreinte, code ou schéma).",
      "使用手机锁（指纹、PIN 或图案）保护应用。")
  /**
   * The app name is written out in each language string, so a rename means editing all four
   * variants here and in the migration strings below.
   */
  val unlockTitle: String get() = t("Desbloquear Dicra", "Unlock Dicra", "Déverrouiller Dicra", "解锁 Dicra")

  // Rename notice
  val renameEyebrow: String get() = t("NUEVO NOMBRE.", "NEW NAME.", "NOUVEAU NOM.", "新名字。")
  val renamePromise: String get() = t("MISMA PROMESA.", "SAME PROMISE.", "MÊME PROMESSE.", "同样的承诺。")
  /**
   * This line ends without the new name, so whatever displays it has to show the name right after
   * it.
   */
  val renameKnownAs: String
    get() = t("La app que conoces como Evbevan ahora es",
      "The app you know as Evbevan is now", "L'application que vous connaissez sous le nom de Evbevan s'appelle désormais",
      "你所熟悉的 Evbevan 现在更名为")
  val renameCalmTitle: String
    get() = t("Tranquilo, todo sigue igual",
      "Don't worry — everything stays the same", "Pas d'inquiétude : tout reste pareil", "请放心，一切如常")

  // Migration to the new Dicra app.
  val migrateButton: String get() = t("Migrar a Dicra", "Migrate to Dicra", "Migrer vers Dicra", "迁移到 Dicra")
  val migrateTitle: String
    get() = t("Migrar a la nueva app Dicra", "Migrate to the new Dicra app",
      "Migrer vers la nouvelle app Dicra", "迁移到全新的 Dicra 应用")
  /**
   * The two "\n\n" break the text into two paragraphs: what moves over, and the two system
   * confirmations.
   */
  val migrateExplain: String
    get() = t(
      "Se instalará la nueva app Dicra y TODO se moverá automáticamente: tu identidad, contactos, grupos y conversaciones. Nada se pierde y tus contactos no notarán ningún cambio.\n\nTendrás que confirmar dos pasos del sistema: instalar la app nueva y, al final, desinstalar esta. Los permisos (notificaciones, batería) habrá que concederlos de nuevo en la app nueva.",
      "The new Dicra app will be installed and EVERYTHING moves over automatically: your identity, contacts, groups and conversations. Nothing is lost and your contacts won't notice any change.\n\nYou'll confirm two system steps: installing the new app and, at the end, uninstalling this one. Permissions (notifications, battery) must be granted again in the new app.",
      "La nouvelle app Dicra sera installée et TOUT sera transféré automatiquement : identité, contacts, groupes et conversations. Rien n'est perdu et vos contacts ne remarqueront aucun changement.\n\nVous confirmerez deux étapes du système : l'installation de la nouvelle app et, à la fin, la désinstallation de celle-ci. Les autorisations (notifications, batterie) devront être réaccordées dans la nouvelle app.",
      "将安装全新的 Dicra 应用，所有内容都会自动转移：你的身份、联系人、群组和会话。不会丢失任何内容，你的联系人也不会察觉任何变化。\n\n你需要确认系统的两个步骤：安装新应用，以及最后卸载本应用。权限（通知、电池）需要在新应用中重新授予。")
  val migrateDownload: String
    get() = t("Descargar e instalar Dicra", "Download and install Dicra",
      "Télécharger et installer Dicra", "下载并安装 Dicra")
  /**
   * This is the message for when the new app is already present, so it points to opening it
   * instead of offering a download.
   */
  val migrateOpenNew: String
    get() = t("La nueva app Dicra ya está instalada. Ábrela para completar la migración.",
      "The new Dicra app is already installed. Open it to complete the migration.",
      "La nouvelle app Dicra est déjà installée. Ouvrez-la pour terminer la migration.",
      "新的 Dicra 应用已安装。打开它即可完成迁移。")
  val migrateOpenNewButton: String get() = t("Abrir Dicra", "Open Dicra", "Ouvrir Dicra", "打开 Dicra")
  val migrateAfterInstall: String
    get() = t(
      "Cuando termine la instalación, abre la nueva app Dicra: allí se completará la migración con un toque.",
      "When the install finishes, open the new Dicra app: the migration completes there with one tap.",
      "Une fois l'installation terminée, ouvrez la nouvelle app Dicra : la migration s'y termine en un geste.",
      "安装完成后，打开新的 Dicra 应用：在那里一键完成迁移。")

  // Importing the previous app's data.
  val migrateFoundTitle: String
    get() = t("Tu app anterior está aquí", "Your previous app is here",
      "Votre ancienne app est là", "检测到你之前的应用")
  val migrateFoundBody: String
    get() = t(
      "Hemos detectado la app anterior instalada en este dispositivo. ¿Traemos aquí tu identidad, contactos y todas tus conversaciones?",
      "We detected the previous app installed on this device. Bring your identity, contacts and all your conversations over here?",
      "Nous avons détecté l'ancienne app installée sur cet appareil. Voulez-vous rapatrier votre identité, vos contacts et toutes vos conversations ?",
      "我们检测到此设备上安装了之前的应用。要把你的身份、联系人和全部会话迁移到这里吗？")
  val migrateImportButton: String
    get() = t("Migrar todo ahora", "Migrate everything now", "Tout migrer maintenant", "立即迁移全部")
  /**
   * The trailing ellipsis is the single "…" character, not three dots, in every language.
   */
  val migrateImporting: String get() = t("Migrando…", "Migrating…", "Migration…", "迁移中…")
  val migrateDoneTitle: String get() = t("Migración completada", "Migration complete", "Migration terminée", "迁移完成")
  val migrateDoneBody: String
    get() = t(
      "Todo está aquí: identidad, contactos, grupos y conversaciones. La app antigua ha quedado desactivada; puedes desinstalarla ya.",
      "Everything is here: identity, contacts, groups and conversations. The old app is now deactivated; you can uninstall it now.",
      "Tout est là : identité, contacts, groupes et conversations. L'ancienne app est désormais désactivée ; vous pouvez la désinstaller.",
      "全部迁移完成：身份、联系人、群组和会话。旧应用已停用，现在可以卸载它了。")
  val migrateUninstallOld: String
    get() = t("Desinstalar la app antigua", "Uninstall the old app", "Désinstaller l'ancienne app", "卸载旧应用")
  /**
   * This tells the user to check the old app, because the import reads from that app.
   */
  val migrateImportFailed: String
    get() = t(
      "No se pudo migrar. Abre la app antigua y comprueba que funciona; luego vuelve a intentarlo.",
      "Migration failed. Open the old app and check it works, then try again.",
      "Échec de la migration. Ouvrez l'ancienne app, vérifiez qu'elle fonctionne, puis réessayez.",
      "迁移失败。请打开旧应用确认其正常，然后重试。")

  // The migration wall.
  val migrateWallLede: String
    get() = t(
      "Para completar el cambio a Dicra, instala la nueva app. Tu identidad, contactos y conversaciones se moverán automáticamente y esta instalación se desactivará sola. Nada se pierde.",
      "To complete the move to Dicra, install the new app. Your identity, contacts and conversations will move over automatically and this install will deactivate itself. Nothing is lost.",
      "Pour terminer le passage à Dicra, installez la nouvelle app. Votre identité, vos contacts et vos conversations seront transférés automatiquement et cette installation se désactivera d'elle-même. Rien n'est perdu.",
      "要完成向 Dicra 的迁移，请安装新应用。你的身份、联系人和会话会自动转移，本安装将自行停用。不会丢失任何内容。")
  /**
   * Only the install step is named here; the wording does not mention uninstalling.
   */
  val migrateWallNote: String
    get() = t(
      "Android te pedirá confirmar la instalación; después la nueva app hace el resto sola.",
      "Android will ask you to confirm the install; after that the new app does the rest on its own.",
      "Android vous demandera de confirmer l'installation ; ensuite la nouvelle app fait le reste toute seule.",
      "Android 会要求你确认安装；之后新应用会自动完成其余步骤。")
  val migrateWallInstall: String
    get() = t("Instalar Dicra ahora", "Install Dicra now", "Installer Dicra maintenant", "立即安装 Dicra")

  /** "Install Dicra now" label with a countdown in seconds. */
  fun migrateWallInstallIn(s: Int): String = t(
    "Instalar Dicra ahora ($s s)",
    "Install Dicra now ($s s)",
    "Installer Dicra maintenant ($s s)",
    "立即安装 Dicra（$s 秒）"
  )
  val migrateWallOpen: String
    get() = t("Abrir Dicra para terminar", "Open Dicra to finish", "Ouvrir Dicra pour terminer", "打开 Dicra 完成迁移")
  val autoMigrating: String
    get() = t("Migrando tus datos…", "Migrating your data…", "Migration de vos données…", "正在迁移你的数据…")
  val migrateRetry: String get() = t("Reintentar", "Retry", "Réessayer", "重试")
}
