// Stand-in for the Braze SDK's configuration.
package com.braze.configuration

class BrazeConfigurationProvider(val baseUrlForRequests: String)
