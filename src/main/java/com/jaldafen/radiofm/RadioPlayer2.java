package com.jaldafen.radiofm;

import V.C_2;
import V.E_2;

import android.app.Activity;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import m0.F_2;

/**
 * Checks that a station stream starts: it plays muted, runs onReady once, then stops. L fetches
 * the station playlist and retries with the listed URL.
 */
public class RadioPlayer2 implements V.D_2.d_2, PlaylistListener {
    /**
     * Set by play() and cleared after onReady or a failed playlist fetch, so onReady runs at most
     * once per play.
     */
    public boolean pendingPlay = false;
    private c0.w_2 player;
    private Runnable onReady;
    private PlaylistFetchTask resolveTask;
    private Runnable onError;
    /**
     * Builds a media source for url and gives it to the player.
     */
    private void prepare(String url) {
        V.u_2 mediaItem = V.u_2.b(Uri.parse(url));
        F_2 mediaSource = new m0.r_2(Shared.currentContext).e(new q0.m_2() {
            @Override
            public q0.m_2.b_2 a(q0.m_2.a_2 chunkLoadFailedException, q0.m_2.c_2 chunkLoadFailedMsg) {
                return null;
            }

            @Override
            public long b(q0.m_2.c_2 errorInfo) {
                return -9223372036854775807L;
            }

            @Override
            public void c(long amount) {
                q0.l_2.a(this, amount);
            }

            @Override
            public int d(int errorCode) {
                return 0;
            }
        }).d(mediaItem);

        player.b(mediaSource);
        player.e1(true);
        player.c0();
    }

    /**
     * initPlayer reads Shared.currentContext, so that must be set before construction.
     */
    public RadioPlayer2(Runnable onPlayerReadyCallback, Runnable onError)
    {
        this.onReady = onPlayerReadyCallback;
        this.onError = onError;
        initPlayer();
    }
    @Override
    public void B(int repeatMode) {
        E_2.p(this, repeatMode);
    }

    @Override
    public void onPlaylistLoaded(StationLogo station, boolean success, ArrayList stationURLs) {
        if (success) {
            station.relatedStations = stationURLs;
            // Results for a station that is no longer currentStation are stored but not played.
            if(currentStation == station) {
                Activity ma = Shared.currentActivity;
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // currentStation.urlIndex must be a valid index into the fetched list.
                        prepare((String) station.relatedStations.get(currentStation.urlIndex));
                    }
                });
            }
        } else {
            // On failure no URL is tried; onError runs instead.
            pendingPlay = false;
            onError.run();
        }
    }

    @Override
    public void D(V.u_2 mediaItem, int reason) {
        E_2.j(this, mediaItem, reason);
    }

    @Override
    public void E(boolean isLoading) {
        E_2.i(this, isLoading);
    }

    @Override
    public void F(int playbackState) {
        E_2.s(this, playbackState);
    }

    @Override
    public void I(boolean shuffleModeEnabled) {
        E_2.h(this, shuffleModeEnabled);
    }

    public void initPlayer()
    {
        c0.r_2.b_2 loadControlBuilder = new c0.r_2.b_2();
        loadControlBuilder.b(
                50000,
                50000,
                1000,
                13000
        );
        c0.r_2 loadControl = loadControlBuilder.a();
        // This is process-wide and affects every HttpURLConnection in the app.
        HttpURLConnection.setFollowRedirects(true);
        player = new c0.w_2.b_2(Shared.currentContext, new c0.t_2(Shared.currentContext).k(0), new m0.r_2(Shared.currentContext), new p0.n_2(Shared.currentContext), loadControl, new q0.j_2.b_2(Shared.currentContext).a(), new d0.o0_2(Y.c_2.a)).g();
        V.b_2 audioAttributes = new V.b_2.e_2()
                .c(1)
                .b(2)
                .a();

        player.c1(audioAttributes, true);
        player.t1(this);
        // Volume 0 keeps the probe silent.
        player.setVolume(0f);
    }
    @Override
    public void K(V.B_2 error) {
        E_2.q(this, error);
    }

    @Override
    public void L(V.B_2 error){
        // currentStation must be set, which play() does; the result comes back in
        // onPlaylistLoaded.
        resolveTask = new PlaylistFetchTask(currentStation, this);
        resolveTask.execute();
    }

    @Override
    public void M(float volume) {
        E_2.A(this, volume);
    }

    @Override
    public void N(int audioSessionId) {
        E_2.o(this, audioSessionId);
    }


    public CustomRadio currentStation;

    public void play(CustomRadio radio)
    {
        // Set before prepare so the readiness callback can see it.
        pendingPlay = true;
        currentStation = radio;
        prepare(radio.streamUrl);
    }

    @Override
    public void Q(V.D_2.e_2 oldPosition, V.D_2.e_2 newPosition, int reason) {
        E_2.t(this, oldPosition, newPosition, reason);
    }

    @Override
    public void R(V.b_2 audioAttributes) {
        E_2.a(this, audioAttributes);
    }

    @Override
    public void U(V.D_2 eventPlayer, V.D_2.c_2 events) {
        E_2.g(this, eventPlayer, events);
    }


    @Override
    public void V(V.N_2 parameters) {
        E_2.y(this, parameters);
    }

    @Override
    public void X(V.w_2 tracks) {
        E_2.k(this, tracks);
    }

    @Override
    public void Y(int volume, boolean muted) {
        E_2.f(this, volume, muted);
    }

    @Override
    public void Z(boolean playWhenReady, int playbackState) {
        E_2.r(this, playWhenReady, playbackState);
    }

    @Override
    public void b(V.S_2 videoSize) {
        E_2.z(this, videoSize);
    }

    @Override
    public void c(boolean isPlaying) {
        E_2.v(this, isPlaying);
    }

    @Override
    public void d0(V.l_2 metadata) {
        E_2.e(this, metadata);
    }

    @Override
    public void g0() {
        E_2.u(this);
    }

    @Override
    public void j0(boolean playWhenReady, int reason) {
        E_2.m(this, playWhenReady, reason);
    }

    @Override
    public void k(X.b_2 cueGroup) {
        E_2.c(this, cueGroup);
    }

    @Override
    public void k0(V.J_2 timeline, int reason) {
        E_2.x(this, timeline, reason);
    }

    @Override
    public void l(V.x_2 metadata) {
        E_2.l(this, metadata);
    }

    @Override
    public void l0(int width, int height) {
        E_2.w(this, width, height);
    }

    @Override
    public void m(C_2 deviceInfo) {
        E_2.n(this, deviceInfo);
    }

    @Override
    public void o0(V.D_2.b_2 commands) {
        E_2.b(this, commands);
    }

    // The muted player only probes the stream: report readiness once, then stop
    @Override
    public void p0(boolean playWhenReady) {
        if(playWhenReady)
        {
            if(pendingPlay)
            {
                onReady.run();
                player.q1(this);
            }

            // Any playWhenReady true stops playback, even when no play is pending.
            pendingPlay = false;
            player.stop();
        }
    }

    @Override
    public void u(List cues) {
        E_2.d(this, cues);
    }
}
