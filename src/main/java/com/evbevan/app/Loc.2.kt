package com.evbevan.app

/**
 * Each string property takes four translations in a fixed order: Spanish, English, French,
 * Chinese. New entries must keep that order. The properties use `get()`, so `t(...)` runs again on
 * every read instead of being stored once.
 */
class Loc {

    // MOVER UNA IDENTIDAD A OTRO MÓVIL.
    val moveDesc get() = t(
        "Pasa tu identidad, tus contactos, tus grupos, tu historial y tu cartera al móvil nuevo. Para tus contactos no cambia nada: sigues siendo el mismo. En el móvil nuevo, elige «Mover una identidad aquí»; luego escanea su QR desde aquí.",
        "Moves your identity, contacts, groups, history and wallet to the new phone. Nothing changes for your contacts: you're still you. On the new phone, choose \"Move an identity here\"; then scan its QR from here.",
        "Transfère votre identité, vos contacts, vos groupes, votre historique et votre portefeuille vers le nouveau téléphone. Rien ne change pour vos contacts : vous restez vous-même. Sur le nouveau téléphone, choisissez « Déplacer une identité ici » ; puis scannez son QR depuis ici.",
        "把你的身份、联系人、群组、聊天记录和钱包转移到新手机。对你的联系人来说没有任何变化：你还是你。在新手机上选择「把身份迁移到这里」，然后从这里扫描它的二维码。")
    /**
     * This label is quoted word for word inside moveDesc in all four languages. Renaming it means
     * updating those quotes too.
     */
    val moveHere get() = t("Mover una identidad aquí", "Move an identity here", "Déplacer une identité ici", "把身份迁移到这里")
    /**
     * The path "Identity → Move my identity" names a menu label as text. If that label changes,
     * update this path in every language.
     */
    val moveShowQr get() = t(
        "Escanea este código desde tu móvil antiguo (Identidad → Mover mi identidad) y teclea allí estos 6 dígitos.",
        "Scan this code from your old phone (Identity → Move my identity) and type these 6 digits there.",
        "Scannez ce code depuis votre ancien téléphone (Identité → Déplacer mon identité) et tapez-y ces 6 chiffres.",
        "用你的旧手机扫描此码（身份 → 迁移我的身份），并在旧手机上输入这 6 位数字。")
    /**
     * The "6 digits" length is repeated here, in moveShowQr and in moveBadCode. All of them must
     * change together if the code length changes.
     */
    val moveCodeLabel get() = t("Código de 6 dígitos del móvil nuevo", "6-digit code from the new phone", "Code à 6 chiffres du nouveau téléphone", "新手机上的 6 位数字")
    /**
     * This is the only hint shown for a code of the wrong length, so it states just the length and
     * gives no other reason.
     */
    val moveBadCode get() = t("El código son 6 dígitos.", "The code is 6 digits.", "Le code fait 6 chiffres.", "验证码为 6 位数字。")
    val moveNotAQr get() = t("Ese QR no es el de mover una identidad.", "That QR isn't the move-identity one.", "Ce QR n'est pas celui du déplacement d'identité.", "该二维码不是身份迁移用的。")
    val moveSending get() = t("Entregando…", "Handing over…", "Transfert en cours…", "正在移交…")
    val moveWaiting get() = t("Esperando a que el móvil nuevo confirme…", "Waiting for the new phone to confirm…", "En attente de la confirmation du nouveau téléphone…", "等待新手机确认…")
    /**
     * This promises that nothing changed on this phone. Only show it when the handover has really
     * left this installation untouched.
     */
    val moveFailed get() = t(
        "No se ha podido completar el traspaso. No se ha cambiado nada: este móvil sigue funcionando igual.",
        "The handover couldn't be completed. Nothing changed: this phone keeps working as before.",
        "Le transfert n'a pas pu aboutir. Rien n'a changé : ce téléphone continue de fonctionner comme avant.",
        "迁移未能完成。没有任何改动：这部手机照常使用。")
    val moveDoneTitle get() = t("Identidad trasladada", "Identity moved", "Identité déplacée", "身份已迁移")
    /**
     * Together with moveUndo, this text says this phone can be used again after a move. The two
     * strings describe the same undo path.
     */
    val moveDoneBody get() = t(
        "Tu identidad vive ahora en el otro móvil. Esta instalación se ha quedado a un lado para que no haya dos aparatos usando la misma identidad. Si el traspaso no salió bien, puedes volver a usar este móvil.",
        "Your identity now lives on the other phone. This installation has stepped aside so two devices aren't using the same identity. If the handover didn't go well, you can go back to using this phone.",
        "Votre identité vit maintenant sur l'autre téléphone. Cette installation s'est mise de côté pour éviter deux appareils avec la même identité. Si le transfert s'est mal passé, vous pouvez réutiliser ce téléphone.",
        "你的身份现在在另一部手机上。为避免两台设备使用同一身份，本安装已退居一旁。如果迁移不顺利，你可以重新使用这部手机。")
    val moveUndo get() = t("Volver a usar este móvil", "Go back to using this phone", "Réutiliser ce téléphone", "重新使用这部手机")
    val moveConfirmTitle get() = t("¿Entregar tu identidad a ese móvil?", "Hand your identity to that phone?", "Confier votre identité à ce téléphone ?", "把你的身份交给那部手机？")
    /**
     * The "12 words" count appears here and in autoBackupErrLocked, seedVaultDesc,
     * seedVaultConfirmBody and seedVaultNeedUnlock. Every language has to change together if the
     * wallet's word count changes.
     */
    val moveConfirmBody get() = t(
        "Se le entregan tu identidad, tus contactos, tus grupos, tu historial y las 12 palabras de tu cartera. Cuando ese móvil confirme que lo tiene todo, este dejará de usarse.",
        "It will receive your identity, contacts, groups, history and your wallet's 12 words. Once that phone confirms it has everything, this one will stop being used.",
        "Il recevra votre identité, vos contacts, vos groupes, votre historique et les 12 mots de votre portefeuille. Une fois qu'il aura confirmé, celui-ci cessera d'être utilisé.",
        "它将收到你的身份、联系人、群组、聊天记录以及钱包的 12 个助记词。该手机确认收到全部内容后，这部手机将停止使用。")

    // COPIA AUTOMÁTICA.
    val autoBackupTitle get() = t("Copia de seguridad automática", "Automatic backup", "Sauvegarde automatique", "自动备份")
    /**
     * This text claims the automatic copy is the same file as the manual backup. It also says the
     * passphrase stays on this phone, so it does not protect against someone who already has the
     * device.
     */
    val autoBackupDesc get() = t(
        "Guarda una copia cifrada cada cierto tiempo en la carpeta que elijas (vale una carpeta de Drive o una tarjeta). Es el mismo archivo que la copia manual. La frase se guarda en este móvil: te protege de perder el teléfono, no de alguien que ya esté dentro de él.",
        "Saves an encrypted copy every so often to the folder you choose (a Drive folder or a card works). It's the same file as the manual backup. The passphrase is kept on this phone: it protects you from losing the phone, not from someone already inside it.",
        "Enregistre une copie chiffrée de temps en temps dans le dossier de votre choix (un dossier Drive ou une carte fonctionnent). C'est le même fichier que la copie manuelle. La phrase reste sur ce téléphone : elle vous protège de la perte de l'appareil, pas de quelqu'un qui y est déjà.",
        "每隔一段时间把加密副本保存到你选择的文件夹（Drive 文件夹或存储卡均可）。文件与手动备份完全相同。密码短语保存在本机：它能防止手机丢失造成的损失，但防不住已经进入手机的人。"
    )
    val autoBackupChooseFolder get() = t("Elegir carpeta", "Choose folder", "Choisir un dossier", "选择文件夹")
    val autoBackupPassLabel get() = t("Frase para cifrar la copia", "Passphrase for the backup", "Phrase pour chiffrer la copie", "备份加密短语")
    val autoBackupDaily get() = t("Cada día", "Daily", "Chaque jour", "每天")
    val autoBackupWeekly get() = t("Cada semana", "Weekly", "Chaque semaine", "每周")
    /**
     * This is shown instead of autoBackupLast when there is no previous backup to report.
     */
    val autoBackupNever get() = t("Todavía no se ha hecho ninguna", "None made yet", "Aucune pour l'instant", "尚未进行任何备份")
    /**
     * `cuando` is placed into the text exactly as given, so the caller must pass it already
     * formatted for display. Every translation has to keep the `$cuando` placeholder.
     */
    fun autoBackupLast(cuando: String) = t("Última copia: $cuando", "Last backup: $cuando", "Dernière copie : $cuando", "上次备份：$cuando")
    /**
     * The folder error asks the user to pick the folder again. The write error below only reports
     * that the last copy failed to write.
     */
    val autoBackupErrFolder get() = t(
        "No se puede escribir en la carpeta elegida. Vuelve a elegirla.",
        "Can't write to the chosen folder. Pick it again.",
        "Impossible d'écrire dans le dossier choisi. Choisissez-le à nouveau.",
        "无法写入所选文件夹。请重新选择。")
    val autoBackupErrWrite get() = t(
        "La última copia falló al escribirse.",
        "The last backup failed to write.",
        "La dernière copie n'a pas pu être écrite.",
        "上次备份写入失败。")
    /**
     * The automatic backup waits rather than writing a copy without the 12 words. The message asks
     * the user to unlock the wallet.
     */
    val autoBackupErrLocked get() = t(
        "La copia está esperando: desbloquea la cartera para que incluya tus 12 palabras.",
        "The backup is waiting: unlock the wallet so it includes your 12 words.",
        "La copie attend : déverrouillez le portefeuille pour qu'elle inclue vos 12 mots.",
        "备份正在等待：请解锁钱包，以便备份包含你的 12 个助记词。")

    // GUARDAR LA SEMILLA BAJO HUELLA O PIN.
    val seedVaultToggle  get() = t("Guardar la semilla bajo huella/PIN",
        "Keep the seed behind fingerprint/PIN",
        "Garder la phrase sous empreinte/PIN",
        "用指纹/PIN 保护助记词")
    /**
     * The locked-wallet behaviour described here matches seedVaultLocked: sending needs an unlock,
     * while balances and receiving do not.
     */
    val seedVaultDesc get() = t(
        "Saca tus 12 palabras del archivo normal de la app y las guarda en un cofre aparte que solo se abre con tu huella o tu PIN. Todo lo demás sigue igual. Al abrir la app tendrás que desbloquear la cartera una vez para poder enviar; ver saldos y recibir funciona sin desbloquear.",
        "Moves your 12 words out of the app's normal file into a separate vault that only opens with your fingerprint or PIN. Everything else stays the same. When you open the app you'll unlock the wallet once in order to send; viewing balances and receiving works without unlocking.",
        "Sort vos 12 mots du fichier normal de l'app et les place dans un coffre séparé qui ne s'ouvre qu'avec votre empreinte ou votre PIN. Le reste ne change pas. À l'ouverture de l'app, il faudra déverrouiller une fois pour envoyer ; consulter les soldes et recevoir fonctionne sans déverrouiller.",
        "把你的 12 个助记词从应用的普通文件中取出，存入只能用指纹或 PIN 打开的独立保险箱。其他一切照旧。打开应用后需要解锁一次才能发送；查看余额和收款无需解锁。")
    val seedVaultConfirmTitle  get() = t("¿Tienes tus 12 palabras apuntadas?",
        "Do you have your 12 words written down?",
        "Avez-vous noté vos 12 mots ?",
        "你抄下你的 12 个助记词了吗？")
    /**
     * This warns that the vault cannot be recovered off this phone. That is why
     * seedVaultConfirmYes asks the user to confirm the words are written down before turning it
     * on.
     */
    val seedVaultConfirmBody    get() = t(
        "El cofre va atado a este teléfono. Si lo pierdes, se estropea o restauras el móvil de fábrica, lo único que recupera tu dinero son las 12 palabras en papel. No actives esto sin tenerlas.",
        "The vault is tied to this phone. If you lose it, it breaks, or you factory-reset it, the only thing that recovers your money is the 12 words on paper. Don't turn this on without them.",
        "Le coffre est lié à ce téléphone. Si vous le perdez, s'il casse ou si vous le réinitialisez, la seule chose qui récupère votre argent, ce sont les 12 mots sur papier. Ne l'activez pas sans eux.",
        "保险箱与这部手机绑定。如果手机丢失、损坏或恢复出厂设置，能找回你资金的只有纸上的 12 个助记词。没有它们请勿开启。")
    val seedVaultConfirmYes     get() = t("Sí, las tengo apuntadas",
        "Yes, I have them written down",
        "Oui, je les ai notés",
        "是的，我已抄下")
    val seedVaultUnlock         get() = t("Desbloquear cartera",
        "Unlock wallet",
        "Déverrouiller le portefeuille",
        "解锁钱包")
    val seedVaultLocked         get() = t(
        "Cartera bloqueada: desbloquéala para enviar. Los saldos y tu dirección de cobro se siguen viendo.",
        "Wallet locked: unlock it to send. Balances and your receiving address are still visible.",
        "Portefeuille verrouillé : déverrouillez-le pour envoyer. Les soldes et votre adresse de réception restent visibles.",
        "钱包已锁定：解锁后才能发送。余额和收款地址仍可查看。")
    val seedVaultNeedUnlock     get() = t("Desbloquea la cartera primero: la copia tiene que incluir tus 12 palabras.",
        "Unlock the wallet first: the backup has to include your 12 words.",
        "Déverrouillez d'abord le portefeuille : la copie doit inclure vos 12 mots.",
        "请先解锁钱包：备份必须包含你的 12 个助记词。")
    /**
     * The requirements here (Android 6 or later, plus a screen lock) are written as plain text.
     * Update every language together if they change.
     */
    val seedVaultUnavailable    get() = t(
        "Este teléfono no puede: hace falta Android 6 o superior y tener bloqueo de pantalla (PIN, patrón o huella) configurado.",
        "This phone can't: it needs Android 6 or later and a screen lock (PIN, pattern or fingerprint) set up.",
        "Ce téléphone ne peut pas : il faut Android 6 ou plus et un verrouillage d'écran (PIN, schéma ou empreinte) configuré.",
        "这部手机不支持：需要 Android 6 及以上，并且已设置屏幕锁（PIN、图案或指纹）。")
    /**
     * This states that the seed was not moved. Show it only when vault creation fails before the
     * seed leaves its original place.
     */
    val seedVaultFailed         get() = t(
        "No se ha podido crear el cofre. Tu semilla NO se ha tocado y sigue donde estaba.",
        "The vault could not be created. Your seed was NOT touched and is still where it was.",
        "Le coffre n'a pas pu être créé. Votre phrase n'a PAS été touchée et reste où elle était.",
        "无法创建保险箱。你的助记词未被改动，仍在原处。")

    // COMISIÓN DE ENVÍO.
    val feeLevel   get() = t("Comisión", "Fee", "Frais", "手续费")
    /**
     * The four fee levels run from slowest to fast. Keep the labels in that order next to each
     * other.
     */
    val feeSlowest get() = t("Muy lenta", "Slowest", "Très lente", "最慢")
    val feeSlow    get() = t("Lenta", "Slow", "Lente", "较慢")
    val feeNormal  get() = t("Normal", "Normal", "Normale", "普通")
    val feeFast    get() = t("Rápida", "Fast", "Rapide", "快速")

}
