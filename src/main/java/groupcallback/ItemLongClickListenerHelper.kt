package groupcallback

import app.speech.SpeechServiceHub

/**
 * The folder picker's listener under the name the shelf code builds it by: SpeechServiceHub's kind 7
 * (ItemLongClickListenerHelper(7, FolderBookListActivity, BookGroupDialog)) moves the selected books
 * into the folder picked or just created.
 */
typealias ItemLongClickListenerHelper = SpeechServiceHub
