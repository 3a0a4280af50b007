package app.di.modules

val platformModule = f.a.c.c.a_2.a(definition = PlatformModuleDefinition.instance)
