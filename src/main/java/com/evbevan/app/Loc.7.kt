package com.evbevan.app

/**
 * Every text here passes its four translations in the same order: Spanish, English, French,
 * Chinese. A new entry must keep that order.
 */
object Loc {

    // --- Retiro de puntos a la cartera Bitcoin. Cada solicitud se revisa a mano.

    fun promoWithdrawDialogBody(amount: String) = t(
        "Vas a solicitar el retiro de $amount en bitcoin a tu cartera. Esto NO es instantáneo: el equipo de Velmora revisa cada solicitud a mano y te lo envía en los próximos días. Tus puntos se pondrán a cero al confirmar.",
        "You're about to request a withdrawal of $amount in bitcoin to your wallet. This is NOT instant: the Velmora team reviews each request by hand and sends it within the next few days. Your points will reset to zero once confirmed.",
        "Vous allez demander le retrait de $amount en bitcoin vers votre portefeuille. Ce n'est PAS instantané : l'équipe Velmora examine chaque demande manuellement et l'envoie dans les prochains jours. Vos points seront remis à zéro une fois confirmé.",
        "你即将申请提现 $amount 比特币到你的钱包。这不是即时到账：Velmora 团队会人工审核每一笔申请，并在几天内发送。确认后你的积分将清零。"
    )
    /**
     * This is the confirm button for the withdrawal dialog. Its body text warns that points reset
     * to zero when this is confirmed.
     */
    fun getPromoWithdrawConfirm() = t(
        "Solicitar retiro", "Request withdrawal", "Demander le retrait", "申请提现"
    )
    /**
     * This is shown once a request is registered. It promises a deposit in the next few days, not
     * right away, which matches the manual review described in the dialog.
     */
    fun getPromoWithdrawRegistered() = t(
        "Solicitud registrada. Verás el ingreso en tu cartera Bitcoin en los próximos días.",
        "Request registered. You'll see the deposit in your Bitcoin wallet within the next few days.",
        "Demande enregistrée. Vous verrez le dépôt dans votre portefeuille Bitcoin dans les prochains jours.",
        "申请已登记。几天内你会在比特币钱包中看到到账。"
    )

    // --- Historial de retiros y estado de cada retiro ----------------------

    fun getPromoHistoryTitle() = t(
        "Historial de retiros", "Withdrawal history", "Historique des retraits", "提现记录")
    /**
     * This is shown when the withdrawal history has no entries.
     */
    fun getPromoHistoryEmpty() = t(
        "Aún no has retirado ningún premio.",
        "You haven't withdrawn any rewards yet.",
        "Vous n'avez encore retiré aucune récompense.",
        "你还没有提现过任何奖励。")
    /**
     * The three status labels (pending, sent, failed) are the ones the withdrawal history uses. A
     * new status needs its own text in all four languages.
     */
    fun getPromoHistoryStatusPending() = t(
        "Pendiente de envío", "Pending payout", "En attente d'envoi", "待发放")
    fun getPromoHistoryStatusPaid() = t(
        "Enviado", "Sent", "Envoyé", "已发送")
    fun getPromoHistoryStatusFailed() = t(
        "No se pudo enviar", "Couldn't be sent", "Échec de l'envoi", "发送失败")

    // --- Errores de retiro ------------------------------------------------

    fun getPromoWithdrawNotEligible() = t(
        "Aún no llegas al mínimo para retirar.",
        "You haven't reached the minimum to withdraw yet.",
        "Vous n'avez pas encore atteint le minimum pour retirer.",
        "尚未达到可提现的最低额度。")
    /**
     * This is the message for when the whole day's reward budget is used up, not the user's own
     * limit. Like the other withdrawal errors, it tells the user their points were kept.
     */
    fun getPromoWithdrawCapped() = t(
        "Hoy ya se ha repartido todo el presupuesto de premios. Tus puntos siguen ahí — inténtalo de nuevo mañana.",
        "Today's whole reward budget has already been given out. Your points are still there — try again tomorrow.",
        "Tout le budget de récompenses du jour a déjà été distribué. Vos points sont toujours là — réessayez demain.",
        "今日的奖励预算已经发完。你的积分还在——明天再试试。")
    /**
     * This is the per-person daily cap. It differs from the shared daily budget message above, and
     * it is the only error that names an amount. The "2 €" / "€2" / "2 欧元" figures need to change
     * together with the limit description.
     */
    fun getPromoWithdrawDailyCapped() = t(
        "Ya has retirado el máximo de hoy (2 €). El resto de tus puntos sigue ahí — podrás retirarlo mañana.",
        "You've already withdrawn today's maximum (€2). The rest of your points are still there — you can withdraw them tomorrow.",
        "Vous avez déjà retiré le maximum du jour (2 €). Le reste de vos points est toujours là — vous pourrez le retirer demain.",
        "你今天已提现达到上限（2 欧元）。剩余积分仍然保留——明天可以继续提现。")
    /**
     * This covers a failed connection while processing the withdrawal. The text promises the
     * points are unchanged, so it should only be shown when no reset took place.
     */
    fun getPromoWithdrawError() = t(
        "No se pudo conectar para procesar el retiro. Tus puntos siguen ahí — inténtalo de nuevo en un momento.",
        "Couldn't connect to process the withdrawal. Your points are still there — try again in a moment.",
        "Impossible de se connecter pour traiter le retrait. Vos points sont toujours là — réessayez dans un instant.",
        "无法连接以处理提现。你的积分还在——请稍后再试。")

    // --- Explicación de los límites diarios de ganar y retirar puntos -----
    // Explican por qué se retira menos de lo que se acumula y que no se
    // pierde nada.

    fun getPromoLimitTitle() = t(
        "Límite de seguridad", "Security limit", "Limite de sécurité", "安全限制")
    /**
     * The 3 € daily earning limit and the 2 € daily withdrawal limit are written into all four
     * strings. They must match the 2 € in the daily-cap error message and whatever limits are
     * actually enforced.
     */
    fun getPromoLimitDesc() = t(
        "Por seguridad, cada persona puede ganar como máximo 3 € equivalentes al día, y retirar como máximo 2 € al día. Nada se pierde: los puntos de más no suman hasta el día siguiente, y el saldo que supere los 2 € de retiro se paga en los días siguientes.",
        "For security, each person can earn a maximum of €3 equivalent per day, and withdraw a maximum of €2 per day. Nothing is lost: extra points stop counting until the next day, and any balance above the €2 withdrawal limit is paid out on the following days.",
        "Par sécurité, chaque personne peut gagner au maximum 3 € équivalents par jour, et retirer au maximum 2 € par jour. Rien n'est perdu : les points en trop cessent de compter jusqu'au lendemain, et le solde dépassant la limite de retrait de 2 € est versé les jours suivants.",
        "出于安全考虑，每人每天最多可赚取相当于 3 欧元的积分，每天最多可提现 2 欧元。一切都不会丢失：多余的积分当天不再累计，超过 2 欧元提现额度的余额会在接下来的几天内发放。"
    )

    // Frase de ánimo elegida a partir de seed; el mismo índice en los
    // cuatro idiomas.
    fun promoCongrats(seed: Int): String {
        // The index range comes from es.size, so all four lists must keep the same length and
        // order. A shorter list would throw IndexOutOfBoundsException for the higher indices, and
        // reordering one list would pair a phrase with a different one in another language.
        val es = listOf("¡Genial! 🎉", "¡Sigue así! 👏", "¡Bien hecho!", "¡Un paso más cerca!", "¡Estupendo!")
        val en = listOf("Nice! 🎉", "Keep it up! 👏", "Well done!", "One step closer!", "Awesome!")
        val fr = listOf("Génial ! 🎉", "Continuez ! 👏", "Bien joué !", "Un pas de plus !", "Superbe !")
        val zh = listOf("太棒了！🎉", "继续加油！👏", "做得好！", "又近了一步！", "真不错！")
        // Kotlin's % keeps the sign of the dividend, so a negative seed gives a negative
        // remainder, e.g. -7 % 5 = -2, and abs turns that into index 2. Taking the remainder first
        // means abs only ever sees values between -4 and 4; Math.abs(Int.MIN_VALUE) on the raw
        // seed would stay negative.
        val i = Math.abs(seed % es.size)
        return t(es[i], en[i], fr[i], zh[i])
    }

    // --- Ocultar sección Crypto -------------------------------------------

    fun getHideCryptoToggle() = t(
        "Ocultar sección Crypto", "Hide Crypto section", "Masquer la section Crypto", "隐藏加密板块")

    /**
     * "Hidden by default" describes the toggle's starting value. If that default changes, this
     * text must change in all four languages.
     */
    fun getHideCryptoDesc() = t(
        "Quita la pestaña de la cartera cripto de la barra inferior. Oculta por defecto.",
        "Removes the crypto wallet tab from the bottom bar. Hidden by default.",
        "Retire l'onglet du portefeuille crypto de la barre du bas. Masqué par défaut.",
        "从底部栏移除加密钱包标签页。默认隐藏。")

    // --- Nearby / Proximidad: interruptores y textos de la pantalla -------

    fun getEnableNearbyToggle() = t(
        "Activar Nearby",
        "Enable Nearby",
        "Activer Nearby",
        "启用附近")

    /**
     * The texts say Nearby is off by default and that turning it off stops the Bluetooth mesh
     * completely. These claims should stay in line with the toggle's default and behaviour.
     */
    fun getEnableNearbyDesc() = t(
        "Nearby está apagado por defecto. Actívalo para que aparezca su pestaña y arranque la malla Bluetooth (escuchar, anunciarse; gasta más batería). Al desactivarlo se detiene por completo.",
        "Nearby is off by default. Turn it on to show its tab and start the Bluetooth mesh (listening, advertising; uses more battery). Turning it off stops it completely.",
        "Nearby est désactivé par défaut. Activez-le pour afficher son onglet et démarrer le maillage Bluetooth (écoute, diffusion ; consomme plus de batterie). Le désactiver l'arrête complètement.",
        "“附近”默认关闭。开启后会显示其标签页并启动蓝牙网络（监听、广播；更耗电）。关闭即完全停止。")

    fun getProximityBackgroundToggle() = t(
        "Recibir Proximidad en segundo plano",
        "Receive Nearby in the background",
        "Recevoir Proximité en arrière-plan",
        "在后台接收「附近」消息")

    /**
     * The battery warning belongs to background listening, which keeps running with the tab closed
     * or the screen locked.
     */
    fun getProximityBackgroundDesc() = t(
        "Sigue escuchando la malla Bluetooth aunque no tengas la pestaña Proximidad abierta o la pantalla esté bloqueada. Consume algo más de batería.",
        "Keeps listening on the Bluetooth mesh even without the Nearby tab open or with the screen locked. Uses a bit more battery.",
        "Continue d'écouter le maillage Bluetooth même sans l'onglet Proximité ouvert ou avec l'écran verrouillé. Consomme un peu plus de batterie.",
        "即使没有打开「附近」标签页或屏幕已锁定，也会继续监听蓝牙网络。会多耗一点电量。")

    fun getProximityIntro() = t(
        "Sala pública cifrada y sin servidor ni internet: solo la ven los móviles relativamente cerca por Bluetooth, retransmitida de uno a otro.",
        "Encrypted public room with no server and no internet: only phones relatively nearby over Bluetooth see it, relayed from one to the next.",
        "Salon public chiffré, sans serveur ni internet : seuls les téléphones Bluetooth relativement proches le voient, relayé de l'un à l'autre.",
        "无服务器、无需联网的加密公共聊天室：只有相对靠近的蓝牙手机能看到，逐个转发。")

    fun getProximityInfoButton() = t("Cómo funciona", "How it works", "Comment ça marche", "工作原理")

    fun getProximityInfoTitle() = t(
        "Cómo funciona Proximidad", "How Nearby works", "Comment fonctionne Proximité", "「附近」的工作原理")

    /**
     * These texts promise encryption, relay over several hops and no server or internet. They
     * should only say what the mesh actually does.
     */
    fun getProximityInfoRoom() = t(
        "Sala pública: lo que escribas lo cifra tu móvil y viaja de Bluetooth en Bluetooth hasta los móviles que estén relativamente cerca (no solo tu vecino inmediato: se retransmite varios saltos). Nunca pasa por internet ni por ningún servidor.",
        "Public room: what you write is encrypted on your phone and hops from Bluetooth to Bluetooth to phones that are relatively nearby (not just your immediate neighbor — it's relayed several hops). It never goes over the internet or through any server.",
        "Salon public : ce que vous écrivez est chiffré sur votre téléphone et transite de Bluetooth en Bluetooth jusqu'aux téléphones relativement proches (pas seulement votre voisin immédiat : c'est relayé sur plusieurs sauts). Cela ne passe jamais par internet ni par un serveur.",
        "公共聊天室：你写的内容会在手机上加密，通过蓝牙一跳一跳地传给相对靠近的手机（不仅是最近的邻居——会经过多次转发），完全不经过互联网或任何服务器。")

    /**
     * The quoted "nearby neighbors" label should match getProximityNeighborsTitle in each
     * language, so a user can find the button it points to.
     */
    fun getProximityInfoPrivate() = t(
        "Mensaje privado: toca \"vecinos cerca\" y elige a alguien para escribirle solo a él. Va cifrado igual que la sala, directo entre los dos dispositivos por la misma malla Bluetooth, también sin pasar por internet — si esa persona se aleja, el mensaje no llega.",
        "Private message: tap \"nearby neighbors\" and pick someone to write to just them. It's encrypted the same way as the room, straight between the two devices over the same Bluetooth mesh, also without going over the internet — if that person moves out of range, the message doesn't arrive.",
        "Message privé : touchez « voisins à proximité » et choisissez quelqu'un à qui écrire seul. C'est chiffré comme le salon, directement entre les deux appareils via le même maillage Bluetooth, également sans passer par internet — si cette personne s'éloigne, le message n'arrive pas.",
        "私信：点击「附近的邻居」，选择一个人单独发消息。加密方式与聊天室相同，通过同一蓝牙网络直接在两台设备间传输，同样不经过互联网——如果对方离开范围，消息就无法送达。")

    fun getProximitySearching() = t(
        "Buscando vecinos…", "Looking for neighbors…", "Recherche de voisins…", "正在搜索附近设备…")

    /**
     * n is inserted as-is into all four strings with the same wording for any count.
     */
    fun proximityLinked(n: Int) = t(
        "Conectado a $n vecinos cerca",
        "Connected to $n nearby",
        "Connecté à $n à proximité",
        "已连接 $n 个附近设备")

    fun getProximityEmpty() = t(
        "Nadie ha escrito aún por aquí.",
        "No one has posted here yet.",
        "Personne n'a encore écrit ici.",
        "这里还没有人发言。")

    fun getProximityInputHint() = t(
        "Mensaje a quien esté cerca…",
        "Message to whoever's nearby…",
        "Message à qui est à proximité…",
        "给附近的人发消息…")

    /**
     * The note about location on older phones goes with getProximityGrantPermission, which is the
     * button offered next to this text.
     */
    fun getProximityPermissionNeeded() = t(
        "Proximidad necesita permiso de Bluetooth (y ubicación en móviles más antiguos) para buscar vecinos.",
        "Nearby needs Bluetooth permission (and location on older phones) to look for neighbors.",
        "Proximité a besoin de l'autorisation Bluetooth (et de localisation sur les téléphones plus anciens) pour chercher des voisins.",
        "「附近」需要蓝牙权限（旧手机还需要定位权限）才能搜索附近设备。")

    fun getProximityGrantPermission() = t(
        "Conceder permiso", "Grant permission", "Autoriser", "授予权限")

    /**
     * n is inserted as-is, as in proximityLinked, as a short count label.
     */
    fun proximityViewNeighbors(n: Int) = t(
        "$n vecinos",
        "$n nearby",
        "$n à proximité",
        "$n 个附近设备")

    // Título de la lista de vecinos.

    fun getProximityNeighborsTitle() = t(
        "Vecinos cerca", "Nearby neighbors", "Voisins à proximité", "附近的邻居")

}
