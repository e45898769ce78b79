package com.syvilin.aikamusiq.controller.equalizer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder interface of EqService, written in the form aidl generates from an .aidl file. The
 * service runs in the app's own process, so a bound client always gets the local Stub itself and
 * no remote proxy is needed.
 */
public interface EqInterface extends IInterface {

    void setEqualizer(boolean enabled) throws RemoteException;

    void setBassBoostEnabled(boolean enabled) throws RemoteException;

    void setVirtualizerEnabled(boolean enabled) throws RemoteException;

    boolean isBassBoostEnabled() throws RemoteException;

    int getNumberOfBands() throws RemoteException;

    int getBandLevelLow() throws RemoteException;

    int getBandLevelHigh() throws RemoteException;

    int getBandLevel(int band) throws RemoteException;

    void setBandLevel(int band, int level) throws RemoteException;

    int getCenterFreq(int band) throws RemoteException;

    int getNumberOfPresets() throws RemoteException;

    /**
     * An index equal to the number of presets gives an empty name.
     */
    String getPresetName(int index) throws RemoteException;

    void usePreset(int preset) throws RemoteException;

    int getBassBoostStrength() throws RemoteException;

    void setBassBoostStrength(int strength) throws RemoteException;

    int getVirtualizerStrength() throws RemoteException;

    void setVirtualizerStrength(int strength) throws RemoteException;

    /**
     * Sets the PresetReverb preset, in the order None, Small Room ... Plate.
     */
    void setPreset(int preset) throws RemoteException;

    abstract class Stub extends Binder implements EqInterface {
        private static final String DESCRIPTOR = "com.syvilin.aikamusiq.controller.equalizer.EqInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static EqInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (EqInterface) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
