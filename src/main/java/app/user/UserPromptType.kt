/*
 * Prompts that a user can act on through UserApi.requestAction.
 */
package app.user

enum class UserPromptType {

    DESELECT_PASSWORD_STRENGTH,
    DESELECT_SURVEY,
    REMIND_ME_EVVOTO_CAM
}
