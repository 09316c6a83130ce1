package com.evbevan.app

/**
 * Every entry is a getter that calls t(...) on each read rather than storing a string, so
 * switching language takes effect on the next access without rebuilding this object. The four
 * arguments are always in the same order: Spanish, English, French, Chinese.
 */
object Loc {

    val disappearing7d: String get() = t("1 semana","1 week","1 semaine","1 周")
    /**
     * This note warns that an older client on the other side won't honour self-destruct, so the
     * timer only limits what happens on this device and on recipients running a version that
     * supports it.
     */
    val disappearingOldAppNote: String get() = t(
        "Nota: si el destinatario usa una versión antigua, el mensaje no se autodestruirá en su dispositivo.",
        "Note: if the recipient uses an old version, the message won't self-destruct on their device.",
        "Remarque : si le destinataire utilise une ancienne version, le message ne s'autodétruira pas sur son appareil.",
        "注意：如果对方使用旧版本，消息不会在其设备上自动销毁。")

    // ---- Contact profile: technical details shown in the contact info page ----
    val contactInfoTitle: String get() = t("Ficha del contacto","Contact details","Fiche du contact","联系人信息")
    val appVersionLabel: String get() = t("Versión de la app","App version","Version de l'app","应用版本")
    val lastSeenLabel: String get() = t("Última conexión","Last seen","Dernière connexion","最后在线")
    val onlineNow: String get() = t("En línea ahora","Online now","En ligne","当前在线")
    val checkingPresence: String get() = t("Comprobando…","Checking…","Vérification…","检查中…")
    val unknownValue: String get() = t("Desconocido","Unknown","Inconnu","未知")
    val verifyFingerprintAction: String get() = t("Verificar huella","Verify fingerprint","Vérifier l'empreinte","验证指纹")

    // ---- Per-message actions ----
    val editMessage: String get() = t("Editar","Edit","Modifier","编辑")
    val editingLabel: String get() = t("Editando mensaje","Editing message","Modification du message","正在编辑消息")
    val editedTag: String get() = t("editado","edited","modifié","已编辑")
    val forwardMessage: String get() = t("Reenviar","Forward","Transférer","转发")
    val copyMessage: String get() = t("Copiar","Copy","Copier","复制")
    val copied: String get() = t("Copiado al portapapeles","Copied to clipboard","Copié dans le presse-papiers","已复制到剪贴板")
    val openLink: String get() = t("Abrir enlace","Open link","Ouvrir le lien","打开链接")
    val copyLink: String get() = t("Copiar enlace","Copy link","Copier le lien","复制链接")
    val replyAction: String get() = t("Responder","Reply","Répondre","回复")
    // Message info screen
    val messageInfoTitle: String get() = t("Info del mensaje","Message info","Infos du message","消息信息")
    val sentLabel: String get() = t("Enviado","Sent","Envoyé","发送时间")
    val deliveredInfoLabel: String get() = t("Entregado","Delivered","Livré","送达时间")
    val readInfoLabel: String get() = t("Leído","Read","Lu","已读时间")
    val listenedInfoLabel: String get() = t("Escuchado","Listened","Écouté","已听时间")
    val readByLabel: String get() = t("Leído por","Read by","Lu par","已读成员")
    val playedByLabel: String get() = t("Escuchado por","Listened by","Écouté par","已听成员")
    val nobodyYet: String get() = t("Todavía nadie","No one yet","Personne pour l'instant","暂无人")
    val notYet: String get() = t("Todavía no","Not yet","Pas encore","尚未")

    // Clear conversation (local only)
    val clearChatAction: String get() = t("Vaciar conversación","Clear conversation","Vider la conversation","清空对话")
    /**
     * This wording promises deletion on this device only. It stays accurate only while clearing a
     * conversation sends nothing to the other participants.
     */
    val clearChatConfirm: String get() = t(
        "Se borrarán todos los mensajes de esta conversación, solo en este dispositivo.",
        "All messages in this conversation will be deleted, on this device only.",
        "Tous les messages de cette conversation seront supprimés, uniquement sur cet appareil.",
        "将删除此对话的所有消息（仅在本设备上）。")

    // Search inside a chat
    val searchInChat: String get() = t("Buscar en este chat","Search in this chat","Rechercher dans cette discussion","在此聊天中搜索")

    // Forward to contact(s)
    val forwardToTitle: String get() = t("Reenviar a…","Forward to…","Transférer à…","转发给…")
    val forwarded: String get() = t("Reenviado","Forwarded","Transféré","已转发")

    // Search (in-chat)
    val search: String get() = t("Buscar","Search","Rechercher","搜索")

    val searchHint: String get() = t("Buscar en mensajes","Search messages","Rechercher dans les messages","搜索消息")
    val noResults: String get() = t("Sin resultados","No results","Aucun résultat","无结果")

    val verifyByQr: String get() = t("Verificar escaneando su QR","Verify by scanning their QR","Vérifier en scannant son QR","扫描对方二维码验证")
    /**
     * Functions that take a name build the sentence with the name in place for each language,
     * because word order differs: Chinese puts the name after the verb, the others put it first.
     */
    fun contactVerifiedOk(name: String): String = t("✓ $name verificado","✓ $name verified","✓ $name vérifié","✓ 已验证 $name")
    /**
     * This is the alert shown when a scanned QR doesn't match the stored key for this contact.
     * Keep both outcomes it names, impersonation and interception, in every translation so no
     * language plays down the risk.
     */
    val keyMismatchAlert: String get() = t("⚠️ ¡Las claves NO coinciden! Este QR no corresponde a este contacto: podría no ser quien crees o haber un intento de interceptación.","⚠️ Keys do NOT match! This QR doesn't belong to this contact: they may not be who you think, or there was an interception attempt.","⚠️ Les clés ne correspondent PAS ! Ce QR n'appartient pas à ce contact : possible usurpation ou interception.","⚠️ 密钥不匹配！此二维码与该联系人不符：对方可能并非本人，或存在拦截企图。")
    /** Warning when a verified contact with the same name already has a different identity. */
    val possibleReinstall: String get() = t("⚠️ Ya tienes un contacto verificado con este nombre y otra identidad. Podría haber reinstalado la app; verifica su huella.","⚠️ You already have a verified contact with this name and a different identity. They may have reinstalled the app; verify their fingerprint.","⚠️ Vous avez déjà un contact vérifié avec ce nom et une autre identité. Il a peut-être réinstallé l'app ; vérifiez son empreinte.","⚠️ 你已有一个同名但身份不同的已验证联系人。对方可能重装了应用；请验证其指纹。")

    /** Group admin guard. */
    val onlyAdminManages: String get() = t("Solo el administrador puede gestionar el grupo.","Only the admin can manage the group.","Seul l'administrateur peut gérer le groupe.","只有管理员可以管理群组。")

    /** Forward a contact card. */
    val forwardContactMenu: String get() = t("Reenviar contacto","Forward contact","Transférer le contact","转发联系人")
    val forwardContactToTitle: String get() = t("Reenviar contacto a…","Forward contact to…","Transférer le contact à…","将联系人转发给…")
    val contactCardLabel: String get() = t("Tarjeta de contacto","Contact card","Carte de contact","联系人名片")
    val addToMyContacts: String get() = t("Añadir a mis contactos","Add to my contacts","Ajouter à mes contacts","添加到我的联系人")
    val alreadyInContacts: String get() = t("Ya está en tus contactos","Already in your contacts","Déjà dans vos contacts","已在你的联系人中")
    fun contactSentTo(name: String): String = t("Contacto reenviado a $name","Contact forwarded to $name","Contact transféré à $name","已将联系人转发给 $name")

    /** Nudge ("zumbido"). */
    val nudge: String get() = t("Enviar un toque","Send a nudge","Envoyer un wizz","发送提醒")
    val criticalAlertMenu: String get() = t("🚨 Alerta crítica","🚨 Critical alert","🚨 Alerte critique","🚨 紧急警报")
    /**
     * This text is separate from criticalAlertMenu even though some languages currently read the
     * same. It is the wording of the alert itself, in capitals, while the other is the menu entry.
     */
    val criticalAlertText: String get() = t("🚨 ALERTA CRÍTICA","🚨 CRITICAL ALERT","🚨 ALERTE CRITIQUE","🚨 紧急警报")
    val criticalLocationTitle: String get() = t("Mi ubicación","My location","Ma position","我的位置")
    val criticalAlertSent: String get() = t("Alerta crítica enviada","Critical alert sent","Alerte critique envoyée","已发送紧急警报")
    /**
     * The confirmation text claims the phone will ring even in silent mode and that the current
     * location is sent. These translations describe that behaviour and must change if the alert
     * does.
     */
    val criticalConfirmText: String get() = t(
        "La alerta crítica enviará tu ubicación actual y hará vibrar y sonar el teléfono de esta persona (aunque lo tenga en silencio). Úsala solo en situaciones importantes. ¿Enviar?",
        "The critical alert will send your current location and make this person's phone vibrate and ring (even in silent mode). Use it only for important situations. Send?",
        "L'alerte critique enverra votre position actuelle et fera vibrer et sonner le téléphone de cette personne (même en mode silencieux). À utiliser uniquement en cas d'urgence. Envoyer ?",
        "紧急警报会发送你的当前位置，并让对方的手机震动并响铃（即使处于静音）。仅在重要情况下使用。要发送吗？")
    val criticalConfirmSend: String get() = t("Enviar alerta","Send alert","Envoyer l'alerte","发送警报")
    fun nudgeSent(name: String): String = t("👋 Toque enviado a $name","👋 Nudge sent to $name","👋 Wizz envoyé à $name","👋 已向 $name 发送提醒")
    val nudgeSentGroup: String get() = t("👋 Toque enviado al grupo","👋 Nudge sent to the group","👋 Wizz envoyé au groupe","👋 已向群组发送提醒")
    fun nudgeReceived(name: String): String = t("👋 $name te ha dado un toque","👋 $name nudged you","👋 $name vous a envoyé un wizz","👋 $name 提醒了你")
    /**
     * The nudge notification is worded as an incoming call in every language, unlike
     * nudgeReceived, so the two must not be merged.
     */
    fun nudgeCallingNotif(name: String): String = t("📞 $name te está llamando","📞 $name is calling you","📞 $name vous appelle","📞 $name 正在呼叫你")
    val nudgeLogSent: String get() = t("Has saludado","You waved","Vous avez fait signe","你打了招呼")
    /**
     * A null, empty or whitespace-only name falls back to the anonymous wording, so a missing
     * sender never produces a sentence that starts with a blank or the word "null".
     */
    fun nudgeLogReceived(name: String?): String =
        if (!name.isNullOrBlank()) t("$name te ha saludado","$name waved at you","$name vous a fait signe","$name 向你打招呼")
        else t("Te han saludado","You were waved at","On vous a fait signe","对方向你打招呼")

    /** Share → pick a contact to send the shared content to. */
    val shareChooseContact: String get() = t("Elige un contacto para enviarle:","Choose a contact to send to:","Choisissez un contact pour envoyer :","选择要发送的联系人：")

    /** Passphrase-encrypted backup (safe to store OUTSIDE the device). */
    val backupExport: String get() = t("Copia de seguridad cifrada","Encrypted backup","Sauvegarde chiffrée","加密备份")
    val backupExportDesc: String get() = t(
        "Guarda tu identidad, contactos, grupos e historial en un archivo cifrado con una frase de contraseña. Sin la frase, el archivo es ilegible. Guárdalo fuera de este teléfono.",
        "Saves your identity, contacts, groups and history to a file encrypted with a passphrase. Without it, the file is unreadable. Keep it somewhere outside this phone.",
        "Enregistre votre identité, contacts, groupes et historique dans un fichier chiffré par une phrase secrète. Sans elle, le fichier est illisible. Conservez-le hors de ce téléphone.",
        "将你的身份、联系人、群组和记录保存为用口令加密的文件。没有口令无法读取。请保存在本机之外。")
    /**
     * This warning has to stay next to the export action because the file carries the wallet's 12
     * words. Anyone holding the file and the passphrase can spend the funds, so the call for a
     * long passphrase matters more than the minimum length.
     */
    val backupIncludesWallet: String get() = t(
        "⚠️ La copia incluye TAMBIÉN las 12 palabras de tu cartera cripto (Bitcoin, Ethereum, Solana…): restaurarla recupera tus fondos, pero quien consiga el archivo Y la frase puede gastarlos. Usa una frase larga.",
        "⚠️ The backup ALSO contains your crypto wallet's 12 words (Bitcoin, Ethereum, Solana…): restoring it recovers your funds, but anyone with the file AND the passphrase can spend them. Use a long passphrase.",
        "⚠️ La sauvegarde contient AUSSI les 12 mots de votre portefeuille crypto (Bitcoin, Ethereum, Solana…) : la restaurer récupère vos fonds, mais quiconque obtient le fichier ET la phrase peut les dépenser. Utilisez une phrase longue.",
        "⚠️ 备份还包含你加密钱包的 12 个助记词（比特币、以太坊、Solana…）：恢复即可找回资金，但同时拿到文件和口令的人也能动用这些资金。请使用较长的口令。")
    /**
     * This refers to the Crypto tab by that name in every language, including the Chinese text, so
     * renaming the tab means editing these strings too.
     */
    val backupWalletRestored: String get() = t(
        "Copia restaurada. Incluía tu cartera cripto: revísala en la pestaña Crypto.",
        "Backup restored. It included your crypto wallet: check the Crypto tab.",
        "Sauvegarde restaurée. Elle contenait votre portefeuille crypto : voyez l'onglet Crypto.",
        "备份已恢复。其中包含你的加密钱包：请查看 Crypto 标签页。")
    val backupPassLabel: String get() = t("Frase de contraseña","Passphrase","Phrase secrète","口令")
    val backupPassRepeat: String get() = t("Repite la frase","Repeat the passphrase","Répétez la phrase","重复口令")
    /**
     * The "6" is only display text in all four languages. If the enforced minimum length changes,
     * every translation here must be edited to match, since nothing ties this text to the check.
     */
    val backupPassShort: String get() = t("Mínimo 6 caracteres","At least 6 characters","Au moins 6 caractères","至少 6 个字符")
    val backupPassMismatch: String get() = t("Las frases no coinciden","Passphrases do not match","Les phrases ne correspondent pas","两次输入不一致")
    val backupSaved: String get() = t("Copia de seguridad guardada","Backup saved","Sauvegarde enregistrée","备份已保存")
    val backupImport: String get() = t("Importar copia de seguridad","Import backup","Importer une sauvegarde","导入备份")
    val backupRestore: String get() = t("Restaurar","Restore","Restaurer","恢复")

}
