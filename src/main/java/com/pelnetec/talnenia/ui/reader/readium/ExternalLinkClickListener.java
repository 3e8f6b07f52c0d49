package com.pelnetec.talnenia.ui.reader.readium;

import android.content.DialogInterface;

import java.util.Set;

import kotlin.Unit;

public final class ExternalLinkClickListener implements DialogInterface.OnClickListener {
    public final ReadiumReaderActivity activity;
    public final hp.g_2 link;

    public ExternalLinkClickListener(ReadiumReaderActivity readiumReaderActivity, hp.g_2 link) {
        this.activity = readiumReaderActivity;
        this.link = link;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        ReadiumReaderActivity readiumReaderActivity = this.activity;
        hp.g_2 externalLink = this.link;
        Set set = ReadiumReaderActivity.SHARED_KEYS;
        // Any Throwable from startActivity, such as when no app can handle the intent, is caught
        // and passed to n8.a_2.n instead of escaping the click.
        try {
            readiumReaderActivity.startActivity(externalLink.a);
            Unit unit = Unit.INSTANCE;
        } catch (Throwable error) {
            n8.a_2.n(error);
        }
    }
}
