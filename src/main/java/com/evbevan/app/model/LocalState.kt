package com.evbevan.app.model

import kotlinx.serialization.Serializable

// ----- Persisted local state -----

@Serializable
data class LocalState(
    // Identity
    val identity: LocalIdentity? = null,
    val displayName: String = "",
    val avatar: String? = null,
    val rendezvous: List<String> = listOf(
        "https://nodemax.relay.example",
        "https://node1.relay.example",
        "https://node2.relay.example",
    ),
    val requireUnlock: Boolean = false,
    val renameNoticeSeen: Boolean = false,

    // Crypto wallet (standalone) & contacts (separate from chats)
    val btcMnemonic: String? = null,
    val btcTestnet: Boolean = false,
    val btcSeedBackedUp: Boolean = false,
    val hideCrypto: Boolean = false,
    val cryptoRevealed: Boolean = false,   // Bitcoin tab revealed
    val node2Added: Boolean = false,       // joined the second node
    val btcFiat: String = "EUR",
    val btcContacts: List<BtcContact> = emptyList(),
    // Chain servers; empty keeps the built-in ones (the start command and tests point them at the stand-ins)
    val electrumServers: List<String> = emptyList(),
    val chainProxies: List<String> = emptyList(),   // EVM /rpc/<chain>, /rpc/multichain, /explorer/<id>/api; /rpc/solana
    val priceApi: String = "https://api.coingecko.com",

    // Marketing: promo points
    val promoPoints: Int = 0,
    val promoPointsToday: Int = 0,
    val promoDayEpoch: Long = 0,
    val promoPendingClaims: List<String> = emptyList(),
    val promoHost: String? = null,
    val promoLastAwardedVersion: Int = 0,
    val migratedToDicra: Boolean = false,                  // one-time rendezvous swap
    val doNotDisturb: Boolean = false,

    // App lock & appearance
    val smsWipePassword: String? = null,     // SMS-wipe password
    val themeMode: String = "dark",

    // Home screen content
    val hideToday: Boolean = false,
    val hideNews: Boolean = false,

    // Proximity
    val proximityEnabled: Boolean = false,
    val proximityBackground: Boolean = false,
    val proximityMessages: List<StoredProximityMessage> = emptyList(),
    val proximityPrivateChats: Map<String, List<StoredProximityDirectMessage>> = emptyMap(),
    val proximityPeerInfo: Map<String, ProximityPeerInfo> = emptyMap(),

    // Contacts & conversations
    val contacts: List<Contact> = emptyList(),
    val groups: List<Group> = emptyList(),
    val messages: List<StoredMessage> = emptyList(),
    val drafts: Map<String, String> = emptyMap(),
    val disappearing: Map<String, Long> = emptyMap(),
    // Chat options
    val pinnedMessages: Map<String, PinnedInfo> = emptyMap(),
    val autoTranslate: Map<String, TranslateConfig> = emptyMap(),
    val lockedChats: List<String> = emptyList(),
    val stories: List<Story> = emptyList(),
    val outbox: List<Envelope> = emptyList(),       // unsent envelopes

    // Ratchet sessions
    val srSessions: Map<String, SrSession> = emptyMap(),
    val srPending: Map<String, SrPending> = emptyMap(),
    val drSessions: Map<String, DrSession> = emptyMap(),
    val drPending: Map<String, DrPending> = emptyMap(),
    val drPrev: Map<String, DrSession> = emptyMap(),

    val fastNodeAskedAt: Long = 0,
    val moveIncoming: Boolean = false,
    val moveCode: String? = null,
    val identityMovedAt: Long = 0,  // 0 = none

    // Automatic backups to a user-chosen folder
    val autoBackupOn: Boolean = false,
    val autoBackupTree: String? = null,     // SAF tree uri
    val autoBackupPass: String? = null,     // user provided passphrase
    val autoBackupDaily: Boolean = false,
    val autoBackupLastAt: Long = 0,
    val autoBackupLastError: String? = null,
    val autoBackupKeep: Int = 5,            // number of backup files to keep in the folder

    // Seed vault
    val seedVaultOn: Boolean = false,

    // Prekeys: this device's own prekey and a cache of peers' prekeys
    val myPrekey: MyPrekey? = null,
    val peerPrekeys: Map<String, PeerPrekey> = emptyMap(),

    // Recently seen message ids, used to drop redelivered messages
    val recentSeen: List<String> = emptyList(),

    // Connected browser sessions
    val webSessions: List<WebSession> = emptyList(),

    // Force relay-only (TURN) ICE for calls
    val callRelayOnly: Boolean = false,
    // Stealth mode (launcher disguise)
    val stealthMode: Boolean = false,
    // Hosts of the update manifest and of the node country lookup
    val updateHost: String = "https://updates.example",
    val countryHost: String = "https://api.country.is",

    // UnifiedPush
    val upEnabled: Boolean = true,
    val upDistributor: String? = null,
    val upToken: String? = null,
    val upEndpoint: String? = null,
    val upDefaultApplied: Boolean = false,

    // Linked device sessions
    val deviceSessions: List<DeviceSession> = emptyList(),

    // This device as a linked companion of a primary device
    val companionMode: Boolean = false,
    val companionLinked: Boolean = false,
    val companionSecret: String? = null,
    val companionPrimary: CompanionPrimary? = null,
    // snapshot as last pulled from the primary
    val companionConvs: List<WebConv> = emptyList(),
    val companionMsgs: List<WebMsg> = emptyList(),

    // Where map pictures and Klipy's GIFs come from (third parties); a null Klipy host keeps its own URLs
    val staticMapHost: String = "https://staticmap.openstreetmap.de",
    val klipyAssetHost: String? = null,
)
