package app.widget

class ItemLookupLambda(val items: List<Long>) : (Int)->Any? {
    /**
     * An index outside items still throws IndexOutOfBoundsException.
     */
    override fun invoke( index: Int): Any? {
        // The item is looked up, but every item has the same (null) content type.
        items[index]
        return null
    }
}
