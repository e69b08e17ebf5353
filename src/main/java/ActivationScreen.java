/*
 * Runs a purchase-activation screen as a small state machine, keeping a two-byte record (activated
 * flag, stage) in a device record store. onInit builds the default record. State 0 loads that
 * record and leaves at once when the game is already activated, purchased or past stage 0;
 * otherwise it shows the prompt in state 1. Accepting the prompt moves to state 2, where one
 * LoaderThread is started. States 3 and 4 show a result until a key is pressed. The static helpers
 * let outside code change this instance's state, message and worker.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class ActivationScreen extends BaseScreen
{
    /**
     * Value of record byte 0 that means activated; a new record holds ACTIVATED_FALSE there.
     */
    private static final int ACTIVATED = 1;
    /**
     * Starting value of record byte 1; a stored stage above it skips the prompt.
     */
    private static final int TRIES = 0;

    /**
     * State codes for onUpdate and onPaint; states 3 and 4 have no constant and are reached only
     * through setState.
     */
    private static final int CONNECTING = 2;
    private static final int START_STATE = 1;
    private static final int DEFAULT_STATE = 0;

    private static final byte ACTIVATED_FALSE = 0;
    private static final int RECORD_SLOT = 1;

    private static final String RESPONSE_FAIL = "fail";
    private static final String RECORD_STORE = "Aspire";

    private Thread worker;

    private String statusText = "";
    private String message;
    private int state;

    /**
     * Shared default record: onInit creates it, and loadRecord both writes it into a new store and
     * returns it when reading fails.
     */
    private static byte[] recordData;
    /**
     * These statics outlive a screen instance; saveRecord persists activated and stage.
     */
    private static byte stage;
    private static boolean activated = false;
    private static boolean purchased = false;


    /**
     * Drops recordData too, so onInit must run again before state 0, because loadRecord falls back
     * on that array.
     */
    protected final void onRelease()
    {
        worker = null;
        message = null;
        statusText = null;
        recordData = null;
    }

    protected final void onInit()
    {
        recordData = new byte[2];
        recordData[0] = ACTIVATED_FALSE;
        recordData[1] = TRIES;
        state = 0;
    }

    /**
     * Returns 0 to stay on this screen, 1 when the player declines with key 64, and 2 when no
     * activation is needed.
     */
    protected final int onUpdate()
    {
        switch (state)
        {
            default:
                break;

            case 0:
                byte[] record = loadRecord();
                // Example: record {1,0} sets activated and returns 2; with {0,0} and purchased
                // false the prompt is shown.
                activated = record[0] == ACTIVATED;
                stage = record[1];
                if (activated || purchased || stage > TRIES)
                {
                    return 2;
                }
                setBarOffsets(3, 4);
                state = START_STATE;
                break;

            case 1:
                // Keys 32 and 16 are tested before 64, so when both are held in one update the
                // state passes through CONNECTING, and key 64 still wins and returns 1.
                if (hasKey(32) || hasKey(16))
                {
                    setBarOffsets(0, 0);
                    state = CONNECTING;
                }
                if (hasKey(64))
                {
                    setBarOffsets(0, 0);
                    state = DEFAULT_STATE;
                    return 1;
                }
                break;

            case 2:
                // The null check starts only one thread while the state stays 2; clearWorker
                // resets it.
                if (worker == null)
                {
                    worker = new LoaderThread(this);
                    worker.start();
                }
                break;

            case 3:
            case 4:
                // Either result screen waits for key 32 or 16, then state 0 reloads the record on
                // the next update.
                if (!hasKey(32) && !hasKey(16))
                {
                    break;
                }
                setBarOffsets(0, 0);
                state = DEFAULT_STATE;
                break;
        }
        return 0;
    }

    protected final void onPaint(Graphics g)
    {
        switch (state)
        {
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, width, height);
                return;
            case 1:
                drawText(g,"[acme激活]，|感谢您的下载！|您需要支付10元|来激活游戏。|一次激活，|终生使用！");
                return;
            case 2:
                drawText(g, "正在连接网络|请稍候……");
                return;
            case 3:
                // purchased picks which of the two success texts is shown.
                if (purchased)
                {
                    drawText(g, "激活成功！|本次激活不扣费|请继续游戏。|||祝您游戏愉快！");
                    return;
                }
                drawText(g, "您已购买成功！|扣除话费10元|请继续游戏。|||祝您游戏愉快！");
                return;
            case 4:
                drawText(g,message);
                return;
        }
    }
    /**
     * Sets purchased, so the next pass through state 0 returns 2 whatever the stored record says.
     */
    public final boolean onActivated()
    {
        activated = false;
        purchased = true;
        return true;
    }

    /**
     * Returns record 1 of an existing store. When the store is missing, it creates the store and
     * adds recordData, which becomes record 1 because record ids start at 1. It then returns that
     * default array, as it does for any other error.
     */
    private static byte[] loadRecord()
    {
        try
        {
            RecordStore recordStore = RecordStore.openRecordStore(RECORD_STORE, false);
            return recordStore.getRecord(RECORD_SLOT);
        }
        catch (RecordStoreNotFoundException ignored)
        {
            try
            {
                RecordStore recordStore = RecordStore.openRecordStore(RECORD_STORE, true);
                recordStore.addRecord(recordData, 0, recordData.length);
                recordStore.closeRecordStore();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return recordData;
    }
   /**
    * The key "fail" maps to fixed failure text. Any other key is parsed as an int and looked up in
    * CodeTable.codes. Its index i selects bytes table[i] up to table[i+1] of the resource, which
    * are decoded as UTF-8. Example: i = 2 skips table[2] bytes and reads table[3]-table[2] bytes.
    * Errors print and return null.
    */
   private static String lookupText(String key)
   {
       if (key.equals(RESPONSE_FAIL))
		{
			return "激活失败|请确认您已经|正确地配置了|手机的上网方式";
		}
       String text = null;
       try
       {
           InputStream dataStream = Runtime.getRuntime().getClass().getResourceAsStream("/aspire/aspireWords.bin");
           int useLast = -1;
           for (int i = 0; i < CodeTable.codes.length; i++)
           {
               if (Integer.parseInt(key) == CodeTable.codes[i])
               {
                   useLast = i;
                   break;
               }
           }
           dataStream.skip(CodeTable.table[useLast]);
           byte[] dataBytes = new byte[CodeTable.table[useLast + 1] - CodeTable.table[useLast]];
           dataStream.read(dataBytes);
           text = new String(dataBytes, "UTF-8");
       }
       catch (Exception e)
       {
           e.printStackTrace();
       }
       return text;
   }

    /**
     * Overwrites record 1 of an existing store; loadRecord is what creates the store.
     */
    static void saveRecord()
    {
        byte[] data = new byte[2];
        data[0] = (byte) (activated ? 1 : 0);
        data[1] = stage;
        try
        {
            RecordStore recordStore = RecordStore.openRecordStore(RECORD_STORE, false);
            recordStore.setRecord(RECORD_SLOT, data, 0, data.length);
            recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    static void setState(ActivationScreen mainScreen, int i)
    {
        mainScreen.state = i;
    }

    static String getStatusText(ActivationScreen mainScreen)
    {
        return mainScreen.statusText;
    }

    /**
     * Delegates straight to lookupText.
     */
    static String decodeWord(ActivationScreen mainScreen, String s)
    {
        return lookupText(s);
    }

    static void setMessage(ActivationScreen mainScreen, String s)
    {
        mainScreen.message = s;
    }

    /**
     * Clears the worker so that a later return to state 2 starts a new thread.
     */
    static void clearWorker(ActivationScreen mainScreen, Thread t)
    {
        mainScreen.worker = null;
    }
}
