package com.selterex.app

import android.os.Looper
import com.selterex.app.global.Initialization
import com.selterex.library.base.network.Api
import com.selterex.stub.ScoresServer
import org.robolectric.Shadows.shadowOf
import java.nio.file.Path

/** The app's data from the stub scores server, for tests and the start command. */
object TestData {

    /**
     * Starts the stub scores server on [dataFile] (the project's data by default), points the app at
     * it, loads league, teams, schedule and settings, and delivers the published LiveData. Stop the
     * server when done.
     */
    fun startStubAndLoad(dataFile: Path = ScoresServer.DEFAULT_DATA): ScoresServer {
        val server = ScoresServer.start(dataFile)
        // Set before initialize, so the first load already goes to the stub server.
        Api.baseUrl = server.url()
        Initialization.initialize(true)
        // The loaded data is posted to the main looper; idling delivers it before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle()
        return server
    }
}
