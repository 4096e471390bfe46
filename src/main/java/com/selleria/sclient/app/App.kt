/*
 * Declares the Application subclass, which adds nothing to Android's default Application
 * behaviour.
 */
package com.selleria.sclient.app

import android.app.Application

class App : Application()
