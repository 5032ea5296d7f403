/*
 * Group-update listener that only keeps the activity it was created with.
 */
package io.nekohasekai.sagernet.group

import io.nekohasekai.sagernet.database.GroupManager
import io.nekohasekai.sagernet.ui.ThemedActivity

class GroupInterfaceAdapter(val context: ThemedActivity) : GroupManager.Interface
