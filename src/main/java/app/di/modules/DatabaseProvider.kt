package app.di.modules

import com.evvoto.databases.room.FileRoomDatabase
import f.a.a.a.b.a

internal class DatabaseProvider(private val module: f.a.c.a.a_2) : (f.a.b.e.a_2) -> FileRoomDatabase {
  override fun invoke(it: f.a.b.e.a_2): FileRoomDatabase {
    return FileRoomDatabase(module.a(), "Evvoto")
  }
}
