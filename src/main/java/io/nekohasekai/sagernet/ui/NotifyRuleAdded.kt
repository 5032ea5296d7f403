/*
 * Holds one RuleEntity and hands it to a ProfileManager.RuleListener's onAdd when invoked; invoke
 * suspends, so callers need a coroutine.
 */
package io.nekohasekai.sagernet.ui

import io.nekohasekai.sagernet.database.ProfileManager
import io.nekohasekai.sagernet.database.RuleEntity

class NotifyRuleAdded(private val rule: RuleEntity) {
    /**
     * Only notifies the given listener; the rule itself is not saved here.
     */
    suspend operator fun invoke(listener:ProfileManager.RuleListener) {
        listener.onAdd(rule)
    }
}
