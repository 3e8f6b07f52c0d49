package com.pelnetec.talnenia.ui.reader.readium;

import android.content.DialogInterface;

import java.util.Set;

import app.tts3.TtsVoiceInstallDestination;

import kotlin.Unit;

public final class ExternalLinkClickListener implements DialogInterface.OnClickListener {
    public final ReadiumReaderActivity activity;
    public final TtsVoiceInstallDestination link;

    public ExternalLinkClickListener(ReadiumReaderActivity readiumReaderActivity, TtsVoiceInstallDestination link) {
        this.activity = readiumReaderActivity;
        this.link = link;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        ReadiumReaderActivity readiumReaderActivity = this.activity;
        TtsVoiceInstallDestination externalLink = this.link;
        Set set = ReadiumReaderActivity.SHARED_KEYS;
        // Any Throwable from startActivity, such as when no app can handle the intent, is caught
        // and dropped instead of escaping the click.
        try {
            readiumReaderActivity.startActivity(externalLink.getIntent());
            Unit unit = Unit.INSTANCE;
        } catch (Throwable ignored) {
        }
    }
}
