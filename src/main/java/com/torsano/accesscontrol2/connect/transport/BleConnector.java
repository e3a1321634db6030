/*
 * Opens a Bluetooth LE GATT connection to the device taken from the host's peer entry, through the
 * shared BluetoothGattManager. attach must run first: it captures the host, the peer's
 * BluetoothDevice and the start time. Then start issues the connect call. Connection callbacks are
 * re-posted as tasks on the host, where the state field is read and changed. A connection posts
 * action 4 to the host. A disconnect goes through retryConnect, which either reconnects or ends
 * with action 5 or 0. isReady is polled by the host, always returns false, and triggers one timed
 * retry.
 */
package com.torsano.accesscontrol2.connect.transport;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.SystemClock;

import com.torsano.accesscontrol2.bluetooth.BluetoothGattManager;
import com.torsano.accesscontrol2.model.AccessRequest;
import com.torsano.accesscontrol2.callback.Notice;
import com.torsano.accesscontrol2.lock.model.DeviceEntry;
import com.torsano.accesscontrol2.task.ConnectSession;
import com.torsano.accesscontrol2.task.ScanRecorder;
import com.torsano.accesscontrol2.task.TaskAction;
import com.torsano.accesscontrol2.task.TaskHost;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleConnector implements ConnectSession {
     private TaskHost controller;
    private BluetoothGattManager bleManager;
     private ScanRecorder session;
    private DeviceEntry entry;
    private BluetoothDevice device;
    private long startTime;
    private AccessRequest settings;
    /**
     * stopped is set by release so that queued callbacks are ignored afterwards; retrying limits
     * the timed retry in isReady to a single run.
     */
    private boolean stopped = false, retrying = false;
    /**
     * STATE_CONNECTED is the only state that stops disconnectGatt from closing the GATT.
     */
    private final int STATE_IDLE= -1, STATE_CONNECTED = 1, STATE_CONNECTING = 2, STATE_DISCONNECTING= 3;
    private int state = STATE_IDLE;
    private final int TIMEOUT_MS = 4000;
    private int attempts = 0;

    public BleConnector(AccessRequest settings) {
        this.settings = settings;

    }

    /**
     * connect is attempted up to six times in a row: the do-while runs once, then repeats while
     * retries counts down 5,4,3,2,1. There is a 200 ms pause after each refused call.
     */
    private void createConnection() {
        controller.log("Trying to create a new connection.");
        state = STATE_CONNECTING;
        int retries = 5;
        boolean connectCall = false;
        ++attempts;
        do {
            connectCall = this.bleManager.connect(device, new BluetoothGattManager.ConnectionListener() {
                                  @Override
                                  public void connectionStateChanged(final BluetoothGatt gatt, int connectState, final int errorStatus) {
                                      // The callback's work is posted to the host, so state
                                      // changes happen in the host's task and not on the Bluetooth
                                      // callback thread.
                                      controller.postTask(new TaskAction() {
                                          @Override
                                          public void run() {
                                              controller.log("bluetooth connecting. " + gatt.getDevice().getName() + "  " + errorStatus);
                                              if(state!=STATE_CONNECTED){
                                                  controller.log("no connecting");
                                              }
                                              // The third callback argument is compared with
                                              // profile state values; 2 equals
                                              // BluetoothProfile.STATE_CONNECTED, so this branch
                                              // handles a fresh connection.
                                              if (state != STATE_CONNECTED && !stopped && errorStatus == 2) {    /* connected. */
                                                  state = STATE_CONNECTED;
                                                  controller.log("bluetooth connected successful.");

                                                  // Removing the listener means later callbacks from
                                                  // this connection no longer reach this code.
                                                  bleManager.clearConnectionListener();

                                                  controller.postAction(4);
                                              } else if(errorStatus == BluetoothGatt.STATE_DISCONNECTED &&
                                                      !stopped &&state!=STATE_CONNECTED && state != STATE_DISCONNECTING) {
                                                  // Entered only once per connecting run, because
                                                  // state becomes STATE_DISCONNECTING and the branch
                                                  // condition excludes that state.
                                                  controller.log("bluetooth disconnect");
                                                  state = STATE_DISCONNECTING;

                                                  SystemClock.sleep(200);
                                                  retryConnect();
                                              }
                                              else{
                                                  // Any value other than "connecting" drops a pending
                                                  // attempt back to idle, so a later disconnect
                                                  // callback can still trigger a retry.
                                                  if (state == STATE_CONNECTING && errorStatus != BluetoothProfile.STATE_CONNECTING) {
                                                      state = STATE_IDLE;
                                                  }
                                                  controller.log("other connection fault");
                                              }
                                          }
                                      });

                                  }
                              }
            );
            if (!connectCall) {   /* check if connect call failed */
                SystemClock.sleep(200);
            }
        } while (retries-- > 0 && !connectCall);
        // Every call was refused, so execute sends the overtime notice, and action 5 is posted
        // after that.
        if (!connectCall) { /* if connect call failed in retries */
            state = STATE_IDLE;
            controller.log("create connection failed");
            execute();
            controller.postAction(5);
        }
    }


    private void reconnect() {
        controller.log("executeReconnect");
        ++attempts;
        state = STATE_CONNECTING;
        start();
    }


    /**
     * With settings' total timeout already used up, posts action 5 and the overtime notice. Within
     * 8000 ms of startTime it closes the GATT and reconnects, returning before onTick. Otherwise
     * it posts action 0. Example: startTime 0, now 5000 and elapsed below the total gives a
     * reconnect.
     */
    private void retryConnect(){
        controller.log("connect retry");
        if( controller.getElapsedTime()>= settings.getTimeoutAll()){
            controller.postAction(5);
            execute();
        }
        else if ( System.currentTimeMillis() - startTime < 8000) {
            disconnectGatt();
            reconnect();
            return;
        }
        else {
            controller.postAction(0);
        }
        controller.onTick(2);
    }

    /**
     * A GATT that is already connected is left open here; any other state is disconnected and
     * closed.
     */
    private void disconnectGatt() {
        if (state != STATE_CONNECTED ) {  /* We are trying to disconnect from a ble. */
            state = STATE_DISCONNECTING;
            bleManager.disconnect();
            bleManager.closeGatt();
        }
    }

    @Override
    public void attach(TaskHost controller) {
        this.session = controller.getConfig();
        entry =session.getPeer();
        device =(BluetoothDevice) entry.getDevice();
        this.controller = controller;
        this.bleManager = BluetoothGattManager.getInstance(controller.getContext());

        startTime = System.currentTimeMillis();
    }

    @Override
    public boolean isReady() {
        // Example: no connection and no retry yet, 9000 ms after attach, so retrying is set and
        // one retry runs.
        if(state!=STATE_CONNECTED&&!retrying) { //连接状态
            if (System.currentTimeMillis() - startTime > 8000) {
                retrying = true;
                disconnectGatt();
                retryConnect();
            }
        }
        return  false;
    }

    @Override
    public void release() {
        // Disconnecting runs before stopped is set; clearing the listener afterwards drops further
        // callbacks.
        disconnectGatt();
        stopped=  true;
        bleManager.clearConnectionListener();
    }

    @Override
    public void execute() {
        disconnectGatt();
        controller.notifyResult(Notice.OPERATE_OVERTIME);
        controller.log("connect over time");

    }

    @Override
    public void start() {
        createConnection();
    }
}
