/*
 * Declares an empty marker interface with no members.
 */
package com.weldalin.mogu.mvp.view.notebook

interface NotebookHomeAction
