package com.solteria.extra;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;

import stubserver.StubServer;
import unnamed.RadioService;

/**
 * Stand-in for the companion add-on app com.solteria.extra (another app, which can't be had
 * here): its RadioService, which answers getLyrics(artist, title) from stubs/data/extra/lyrics.txt
 * and null for a song it doesn't know. Compiled with the tests, not into the app; AppHost installs
 * it for the app under the add-on's package.
 */
public class LyricsService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (code != FIRST_CALL_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                data.enforceInterface(RadioService.DESCRIPTOR);
                String lyrics = lyrics(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeString(lyrics);
                return true;
            }
        };
    }

    /** The file holds each song as a line "== Artist - Title" followed by its lyrics. */
    private static String lyrics(String artist, String title) throws RemoteException {
        try {
            for (String song : StubServer.read("extra/lyrics.txt").split("\n== ")) {
                int end = song.indexOf('\n');
                if (end > 0 && song.substring(0, end).equalsIgnoreCase(artist + " - " + title)) {
                    return song.substring(end + 1).trim();
                }
            }
            return null;
        } catch (IOException e) {
            throw new RemoteException(e.getMessage());
        }
    }
}
