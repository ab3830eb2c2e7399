/*
 * Carries the location result handed to a callback when consent must be requested.
 */
package com.utils.internal.helper

import com.utils.internal.GDPRLocation

class GDPRPreperationData(val location: GDPRLocation)
