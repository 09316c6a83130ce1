package androidx.fragment.app

import androidx.activity.ComponentActivity

/** Stand-in for androidx.fragment.app.FragmentActivity (an AAR on Google's repository). */
open class FragmentActivity : ComponentActivity()
