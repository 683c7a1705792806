/*
 * Wraps a click callback together with one recent file as a no-argument action.
 */
package com.elnomex.auscultare

class OpenRecentFileAction(val onFileClick: (RecentFile) -> Unit, val file: RecentFile) : () -> Unit {
    override fun invoke() {
        onFileClick(file)
    }
}
