package io.nekohasekai.sagernet.ui

import io.nekohasekai.sagernet.database.ProfileManager
import io.nekohasekai.sagernet.database.RuleEntity

class SetAtRulesAdd3(private val rule: RuleEntity) {
    /**
     * Same as SetAtRulesAdd2: only forwards the rule to the listener's onAdd.
     */
    suspend operator fun invoke(listener: ProfileManager.RuleListener) {
        listener.onAdd(rule)
    }
}
