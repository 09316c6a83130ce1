package com.evbevan.app

/**
 * Every entry passes its text to t in one fixed order: Spanish, English, French, then Chinese. A
 * new entry must keep that order, or a language will show another language's text.
 */
class Loc {

    /**
     * Each entry is a getter, not a stored val, so t runs again on every read. A screen that reads
     * the property again after the language changes gets the new text without rebuilding Loc.
     */
    val walletExportWarnGo: String get() = t(
        "Entiendo el riesgo, mostrarla",
        "I understand the risk, show it",
        "Je comprends le risque, l'afficher",
        "我了解风险，显示私钥")
    val walletExportTitle: String get() = t(
        "Clave secreta de la cartera",
        "Wallet secret key",
        "Clé secrète du portefeuille",
        "钱包私钥")
    val walletExportReceiveLabel: String get() = t(
        "Descriptor de recepción",
        "Receive descriptor",
        "Descripteur de réception",
        "接收描述符")
    val walletExportChangeLabel: String get() = t(
        "Descriptor de cambio",
        "Change descriptor",
        "Descripteur de change",
        "找零描述符")
    /**
     * This note tells the user both descriptors are needed, so the screen that shows it should
     * also offer both the receive and change values. The BIP84 and bc1 wording must match the kind
     * of wallet this app derives.
     */
    val walletExportBothNote: String get() = t(
        "Son DOS y hacen falta los dos: el de recepción tiene las direcciones que das a los demás; el de cambio, la vuelta de tus propios envíos. Importar solo el primero deja fondos atrás. Es una cartera BIP84 (segwit nativo, bc1…).",
        "There are TWO and you need both: the receive one holds the addresses you hand out; the change one holds the change from your own sends. Importing only the first leaves funds behind. This is a BIP84 wallet (native segwit, bc1…).",
        "Il y en a DEUX et les deux sont nécessaires : celui de réception contient les adresses que vous donnez ; celui de change, la monnaie de vos propres envois. N'importer que le premier laisse des fonds derrière. C'est un portefeuille BIP84 (segwit natif, bc1…).",
        "一共有两个，缺一不可：接收描述符包含你给别人的地址，找零描述符包含你自己转账的找零。只导入第一个会漏掉资金。这是 BIP84 钱包（原生隔离见证，bc1…）。")
    /**
     * The label names only the receive descriptor. If the QR ever encodes anything else, this text
     * and walletExportBothNote need to change with it.
     */
    val walletExportQrLabel: String get() = t(
        "QR del descriptor de recepción",
        "QR of the receive descriptor",
        "QR du descripteur de réception",
        "接收描述符二维码")
    /**
     * The advice to copy something else afterwards is the only way the text offers to clear the
     * clipboard. The copy buttons below rely on this warning being shown next to them.
     */
    val walletExportClipboardWarn: String get() = t(
        "⚠️ El portapapeles lo pueden leer otras apps. Si copias, pega enseguida en tu monedero y copia cualquier otra cosa después para vaciarlo.",
        "⚠️ Other apps can read the clipboard. If you copy, paste it into your wallet right away and then copy anything else to clear it.",
        "⚠️ D'autres apps peuvent lire le presse-papiers. Si vous copiez, collez tout de suite dans votre portefeuille puis copiez autre chose pour le vider.",
        "⚠️ 其他应用可以读取剪贴板。如果复制，请立即粘贴到你的钱包，然后再复制别的内容把它清掉。")
    /**
     * The message says the 12-word phrase still works. That holds only if a failed export never
     * changes the stored seed, so any code that triggers this text must leave the seed untouched.
     */
    val walletExportFailed: String get() = t(
        "No se ha podido derivar la clave secreta de esta cartera. Tus fondos no corren peligro por esto: la semilla de 12 palabras sigue intacta y sirve igual para recuperarla en otro monedero.",
        "The secret key for this wallet could not be derived. Your funds are not at risk because of this: the 12-word phrase is untouched and works just as well to recover it in another wallet.",
        "Impossible de dériver la clé secrète de ce portefeuille. Vos fonds ne courent aucun risque de ce fait : la phrase de 12 mots est intacte et permet tout autant de le récupérer dans une autre application.",
        "无法导出此钱包的私钥。你的资金不会因此受到影响：12 个助记词完好无损，同样可以在其他钱包中恢复。")
    val walletExportCopyReceive: String get() = t("Copiar recepción", "Copy receive", "Copier réception", "复制接收")
    val walletExportCopyChange: String get() = t("Copiar cambio", "Copy change", "Copier change", "复制找零")

    // ---- Promo screen -----------------------------------------------------

    val promoTitle: String get() = t("Promo", "Promo", "Promo", "积分奖励")
    val promoIntro: String get() = t(
        "Gana puntos usando Dicra normalmente. Se convierten en bitcoin real que puedes retirar a tu propia cartera.",
        "Earn points just by using Dicra normally. They convert into real bitcoin you can withdraw to your own wallet.",
        "Gagnez des points en utilisant Dicra normalement. Ils se convertissent en vrais bitcoins que vous pouvez retirer vers votre portefeuille.",
        "正常使用 Dicra 即可赚取积分，积分可兑换成真实比特币，提现到你自己的钱包。")
    val promoPointsLabel: String get() = t("PUNTOS", "POINTS", "POINTS", "积分")
    val promoEuroLabel: String get() = t("Equivalente", "Equivalent", "Équivalent", "等值")
    /**
     * Both numbers are inserted as they are, with no plural handling. For example, today = 1 and
     * cap = 50 gives "Today: 1 of 50 points" in every language.
     */
    fun promoDailyProgress(today: Int, cap: Int): String = t(
        "Hoy: $today de $cap puntos",
        "Today: $today of $cap points",
        "Aujourd'hui : $today sur $cap points",
        "今日：$today / $cap 积分")
    val promoEarnRulesTitle: String get() = t(
        "Cómo se ganan puntos",
        "How to earn points",
        "Comment gagner des points",
        "如何赚取积分")
    val promoEarnContact: String get() = t(
        "Añadir un contacto nuevo", "Add a new contact",
        "Ajouter un nouveau contact", "添加新联系人")
    val promoEarnGroup: String get() = t(
        "Crear un grupo", "Create a group", "Créer un groupe", "创建群组")
    val promoEarnMessage: String get() = t(
        "Enviar un mensaje (texto, foto, audio…)",
        "Send a message (text, photo, audio…)",
        "Envoyer un message (texte, photo, audio…)",
        "发送一条消息（文字、图片、语音…）")
    val promoEarnUpdate: String get() = t("Actualizar la app", "Update the app",
        "Mettre à jour l'app", "更新应用")
    val promoEarnMedia: String get() = t(
        "Enviar una foto o un vídeo", "Send a photo or video",
        "Envoyer une photo ou une vidéo", "发送照片或视频")
    val promoEarnStory: String get() = t(
        "Publicar una historia en Hoy", "Post a story in Today",
        "Publier une story dans Aujourd'hui", "在「今天」发布动态")
    val promoEarnNews: String get() = t(
        "Abrir una noticia", "Open a news story",
        "Ouvrir une actualité", "打开一条新闻")
    val promoEarnShare: String get() = t("Compartir Dicra", "Share Dicra",
        "Partager Dicra", "分享 Dicra")
    val promoEarnFriend: String get() = t(
        "Que te añadan como contacto", "Get added as a contact",
        "Être ajouté comme contact", "被添加为联系人")
    val promoEarnCall: String get() = t(
        "Hacer una llamada", "Make a call", "Passer un appel", "拨打一次通话")

    val promoWithdrawButton: String get() = t(
        "Retirar premio", "Withdraw reward", "Retirer la récompense", "提现奖励")
    val promoRedeemButton: String get() = t(
        "Canjear premio", "Redeem reward", "Échanger la récompense", "兑换奖励")
    val promoRedeemDialogTitle: String get() = t(
        "Canjear premio", "Redeem reward", "Échanger la récompense", "兑换奖励")
    /**
     * The amount arrives already formatted and is inserted into all four texts unchanged. Any
     * currency sign or decimal format must come from the caller.
     */
    fun promoRedeemDialogBody(amount: String): String = t(
        "Vas a canjear $amount en bitcoin a tu cartera. El envío no es instantáneo: sale en los próximos minutos. Tus puntos se descuentan al confirmar.",
        "You're about to redeem $amount in bitcoin to your wallet. The transfer isn't instant: it goes out within the next few minutes. Your points are deducted once you confirm.",
        "Vous allez échanger $amount en bitcoin vers votre portefeuille. Le virement n'est pas instantané : il part dans les prochaines minutes. Vos points sont déduits à la confirmation.",
        "你即将把 $amount 兑换成比特币转入你的钱包。转账不是即时的：会在几分钟内发出。确认后将扣除相应积分。")
    val promoRedeemConfirm: String get() = t("Canjear", "Redeem", "Échanger", "兑换")
    val promoRedeemedTitle: String get() = t(
        "Premio canjeado", "Reward redeemed", "Récompense échangée", "奖励已兑换")

    // ---- Automatic payout -------------------------------------------------
    // Tells the user where they stand and what happens automatically.

    val promoAutoTitle: String get() = t(
        "Cobro automático", "Automatic payout", "Versement automatique", "自动提现")
    /**
     * missing is a count of points, while minAmount is a formatted money string. For example,
     * minAmount = "€1.00" and missing = 120 gives "Once you reach €1.00 … 120 points to go."
     */
    fun promoAutoWaiting(minAmount: String, missing: Int): String = t(
        "Al llegar a $minAmount el premio se envía SOLO a tu cartera Bitcoin, sin que tengas que hacer nada. Te faltan $missing puntos.",
        "Once you reach $minAmount the reward is sent to your Bitcoin wallet automatically — you don't have to do anything. $missing points to go.",
        "Une fois $minAmount atteint, la récompense est envoyée automatiquement vers votre portefeuille Bitcoin, sans rien faire. Il vous manque $missing points.",
        "达到 $minAmount 后，奖励会自动发送到你的比特币钱包，无需任何操作。还差 $missing 积分。")
    val promoAutoSoon: String get() = t(
        "Ya llegas al mínimo: el envío a tu cartera Bitcoin se hará solo en unos minutos.",
        "You've reached the minimum: the transfer to your Bitcoin wallet will happen automatically in a few minutes.",
        "Vous avez atteint le minimum : le virement vers votre portefeuille Bitcoin se fera automatiquement dans quelques minutes.",
        "你已达到最低额度：转账到你的比特币钱包会在几分钟内自动完成。")
    /**
     * The €2 daily limit is written into each of the four texts. If the payout limit changes, all
     * four must be edited to match.
     */
    val promoAutoPaidToday: String get() = t(
        "Hoy ya se ha enviado tu premio (máximo 2 € al día). Si te sobran puntos, se enviarán solos mañana.",
        "Today's reward has already been sent (max €2 per day). Any points left over will be sent automatically tomorrow.",
        "La récompense du jour a déjà été envoyée (2 € maximum par jour). Les points restants seront envoyés automatiquement demain.",
        "今天的奖励已经发送（每天最多 2 欧元）。剩余积分明天会自动发送。")
    val promoAutoPaidTitle: String get() = t(
        "Premio enviado", "Reward sent", "Récompense envoyée", "奖励已发送")

    val promoOfficialTitle: String get() = t(
        "Quién paga los premios", "Who pays the rewards",
        "Qui paie les récompenses", "谁支付奖励")
    /**
     * The official node names nodemax, node1 and node2 appear in each language here and again in
     * promoNotOfficialPopupBody. A change to the node list must update both entries in every
     * language.
     */
    val promoOfficialDesc: String get() = t(
        "Los premios los paga Dicra desde sus nodos oficiales (nodemax, node1 y node2). Un nodo que se aloje otra persona no reparte premios: puedes usarlo para chatear igual, pero tus puntos solo cuentan y se cobran en un nodo oficial.",
        "Rewards are paid by Dicra from its official nodes (nodemax, node1 and node2). A node someone else hosts doesn't hand out rewards: you can still use it to chat, but your points only count and get paid on an official node.",
        "Les récompenses sont payées par Dicra depuis ses nœuds officiels (nodemax, node1 et node2). Un nœud hébergé par quelqu'un d'autre ne distribue pas de récompenses : vous pouvez l'utiliser pour discuter, mais vos points ne comptent et ne sont versés que sur un nœud officiel.",
        "奖励由 Dicra 从其官方节点（nodemax、node1 和 node2）支付。他人自建的节点不发放奖励：你仍然可以用它聊天，但积分只在官方节点上计算和发放。")
    // Popup for when the user's node is NOT official: tells them their points
    // won't be paid and how to start earning.
    val promoNotOfficialPopupTitle: String get() = t(
        "⚠️ Atención", "⚠️ Warning", "⚠️ Attention", "⚠️ 注意")
    /**
     * The "\n\n" breaks split the text into three paragraphs. The Network → Nodes path must match
     * the real menu labels in each language.
     */
    val promoNotOfficialPopupBody: String get() = t(
        "No estás conectado a un nodo oficial de Dicra.\n\nNo recibirás premios ni puntos por tus acciones: los puntos solo se acumulan y se pagan en los nodos oficiales (nodemax, node1 y node2).\n\nAñade uno en Red → Nodos para empezar a ganar.",
        "You're not connected to an official Dicra node.\n\nYou won't receive rewards or points for your actions: points only accrue and get paid on the official nodes (nodemax, node1 and node2).\n\nAdd one under Network → Nodes to start earning.",
        "Vous n'êtes pas connecté à un nœud officiel Dicra.\n\nVous ne recevrez ni récompenses ni points pour vos actions : les points ne se cumulent et ne sont versés que sur les nœuds officiels (nodemax, node1 et node2).\n\nAjoutez-en un dans Réseau → Nœuds pour commencer à gagner.",
        "你没有连接到 Dicra 官方节点。\n\n你的操作不会获得奖励或积分：积分只在官方节点（nodemax、node1 和 node2）上累积和发放。\n\n请在「网络 → 节点」中添加一个以开始赚取。")
    /**
     * This warning sends the user to Network → Nodes, the same menu path as the popup above, and
     * the two must stay in step.
     */
    val promoNotOfficialWarn: String get() = t(
        "⚠️ Tus puntos están en un nodo que no es oficial de Dicra, así que NO se pagarán. Quita ese nodo en Red → Nodos y vuelve a entrar aquí para empezar a acumular en uno oficial.",
        "⚠️ Your points are on a node that isn't an official Dicra one, so they will NOT be paid. Remove that node under Network → Nodes and come back here to start accruing on an official one.",
        "⚠️ Vos points sont sur un nœud qui n'est pas officiel Dicra, ils ne seront donc PAS versés. Retirez ce nœud dans Réseau → Nœuds et revenez ici pour cumuler sur un nœud officiel.",
        "⚠️ 你的积分位于非 Dicra 官方节点上，因此不会发放。请在「网络 → 节点」中移除该节点，然后返回此处，在官方节点上重新累积。")
    /**
     * minAmount is a preformatted money string, shown as is. For example, "€1.00" gives "Available
     * from €1.00".
     */
    fun promoWithdrawMinNote(minAmount: String): String = t(
        "Disponible a partir de $minAmount",
        "Available from $minAmount",
        "Disponible à partir de $minAmount",
        "满 $minAmount 起可提现")
    /**
     * The title is the same as promoWithdrawButton but is kept as its own entry, so the dialog
     * title can change without changing the button label.
     */
    val promoWithdrawDialogTitle: String get() = t(
        "Retirar premio", "Withdraw reward", "Retirer la récompense", "提现奖励")
}
