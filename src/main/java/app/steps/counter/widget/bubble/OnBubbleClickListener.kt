package app.steps.counter.widget.bubble

/** Told the menu item id of the bottom-bar bubble that was selected. */
interface OnBubbleClickListener {
    fun onBubbleClick(id: Int)
}
