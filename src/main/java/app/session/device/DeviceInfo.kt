package app.session.device

interface DeviceInfo {
    fun formatName(name: String): String
    fun getId(): String
    fun getModel(): String
    fun getFirmware(): String
    fun getOwner(): String
    fun getLocation(): String?
}
