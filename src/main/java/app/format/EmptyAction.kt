/*
 * A no-op callback whose shared instance can be reused by every caller.
 */
package app.format

class EmptyAction : () -> Unit {
    override fun invoke() {
    }

    companion object{
        val instance = EmptyAction()
    }
}
