/*
 * Declares an empty class that has no members, state or behavior.
 */
package io.nekohasekai.sagernet.ui.member

class MemberActivity {
}
