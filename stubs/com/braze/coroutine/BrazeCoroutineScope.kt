// Stand-in for the Braze SDK's background scope.
package com.braze.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object BrazeCoroutineScope : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.IO)
