/*
 * Opens the app's FileRoomDatabase for Koin, passing the module's Android application and a fixed
 * name string on every invoke.
 */
package app.di.modules

import com.evvoto.databases.room.FileRoomDatabase
import org.koin.android.ext.koin.androidApplication

internal class DatabaseProvider(private val module: org.koin.dsl.context.ModuleDefinition) : (org.koin.core.parameter.ParameterList) -> FileRoomDatabase {
  override fun invoke(it: org.koin.core.parameter.ParameterList): FileRoomDatabase {
    return FileRoomDatabase(module.androidApplication(), "Evvoto")
  }
}
