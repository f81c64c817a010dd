/*
 * Defines the PCM source used by the player: load a path (-1 signals failure), query stream
 * properties, then pull samples with readSamples until nothing returns and isFinished holds, then
 * call release.
 */
package com.albevia.budiu.framework.player;

public interface Decoder {

    public String[] getFormats();

    public int load(String address);

    public boolean isReleased();

    public boolean isFinished();

    public void release();

    public int readSamples(float[] samples);

    public int readSamples(short[] samples);

    public void seekTo(int mesc);

    public int getChannelNum();

    public int getSamplerate();

    public int getBitrate();

    public int getDuration();

    public int getCurrentPosition();

    public int getSamplePerFrame();

}
