/*
 * Keeps localized strings in one array, indexed by numeric ids. The ids are assigned in
 * declaration order from a shared counter, and some steps skip values. initTextTable sizes the
 * arrays for a single block backed by /lang.dat and calls loadTextBlock. loadTextBlock unloads
 * blocks whose bit is clear and packs the remaining strings toward index 0. It then reads each
 * requested block as a count followed by UTF strings, expanding @ placeholders as they are read.
 * getText reads a string at the block's start plus an entry offset.
 */
import java.io.DataInputStream;

public final class LocalizedText
{
   /**
    * Static fields initialize in textual order, so each id depends on the ones above it, and
    * wordCount must stay below all ids to see the final counter value.
    */
   private static short createID_val = 0;

   /**
    * Each row maps a token to its replacement; rows longer than two hold one replacement per
    * language, chosen by GameCanvas.languageIndex.
    */
   private static final String[][] REPLACE_TABLE = { 
                                                       {"@F","5"},{ "@S","5"},{"@U","2"},{"@D","8"},{"@L","4"},{"@R","6"},{"@UL","1"},{"@UR","3"},{"@DL","7"},{"@DR","9"},{"@SA","*"},{"@LB","0"},{"@T","Virtua Tennis Mobile"},{"@V","v" + GameMIDlet.appVersion }, { "@C", "\ufffd"}, {"@+", "Left softkey", "Tche s\ufffdl. Gauche", "Linke Auswahltaste", "Tecla de selecci\ufffdn izq.", "Tasto funz. sin." }, {"@-", "Right softkey", "Tche s\ufffdl. Droite", "Rechte Auswahltaste", "Tecla de selecci\ufffdn dcha", "Tasto funz. des." }
                                                   };

   // (short) ((createID_val += n + 1) - 1) leaves n ids unused before taking the next one
   public static final short textId0 = createID_val++;
   public static final short textId1 = createID_val++;
   public static final short textId2 = createID_val++;
   public static final short textId3 = createID_val++;
   public static final short textId4 = createID_val++;
   /**
    * Example: the counter goes from 5 to 7 and textId5 takes 6, so 5 is never assigned.
    */
   public static final short textId5 = (short) ((createID_val += 2) - 1);
   public static final short textId6 = createID_val++;
   public static final short textId7 = createID_val++;
   public static final short textId8 = createID_val++;
   public static final short textId9 = createID_val++;
   public static final short textId10 = createID_val++;
   public static final short textId11 = createID_val++;
   public static final short textId12 = createID_val++;
   public static final short textId13 = createID_val++;
   public static final short textId14 = createID_val++;
   public static final short textId15 = createID_val++;
   public static final short textId16 = createID_val++;
   public static final short textId17 = createID_val++;
   public static final short textId18 = createID_val++;
   public static final short textId19 = createID_val++;
   public static final short textId20 = createID_val++;
   public static final short textId21 = createID_val++;
   public static final short textId22 = createID_val++;
   public static final short textId23 = createID_val++;
   public static final short textId24 = createID_val++;
   public static final short textId25 = createID_val++;
   public static final short textId26 = createID_val++;
   public static final short textId27 = (short) ((createID_val += 2) - 1);
   public static final short textId28 = createID_val++;
   public static final short textId29 = createID_val++;
   public static final short textId30 = createID_val++;
   public static final short textId31 = createID_val++;
   public static final short textId32 = createID_val++;
   public static final short textId33 = createID_val++;
   public static final short textId34 = createID_val++;
   public static final short textId35 = createID_val++;
   public static final short textId36 = createID_val++;
   public static final short textId37 = createID_val++;
   public static final short textId38 = createID_val++;
   public static final short textId39 = (short) ((createID_val += 4) - 1);
   public static final short textId40 = createID_val++;
   public static final short textId41 = createID_val++;
   public static final short textId42 = createID_val++;
   public static final short textId43 = createID_val++;
   public static final short textId44 = createID_val++;
   public static final short textId45 = createID_val++;
   public static final short textId46 = createID_val++;
   public static final short textId47 = createID_val++;
   public static final short textId48 = createID_val++;
   public static final short textId49 = createID_val++;
   public static final short textId50 = (short) ((createID_val += 3) - 1);
   public static final short textId51 = createID_val++;
   public static final short textId52 = (short) ((createID_val += 20) - 1);
   public static final short textId53 = (short) ((createID_val += 6) - 1);
   public static final short textId54 = createID_val++;
   public static final short textId55 = createID_val++;
   public static final short textId56 = createID_val++;
   public static final short textId57 = createID_val++;
   public static final short textId58 = createID_val++;
   public static final short textId59 = (short) ((createID_val += 2) - 1);
   public static final short textId60 = createID_val++;
   public static final short textId61 = createID_val++;
   public static final short textId62 = createID_val++;
   public static final short textId63 = createID_val++;
   public static final short textId64 = createID_val++;
   public static final short textId65 = createID_val++;
   public static final short textId66 = createID_val++;
   public static final short textId67 = createID_val++;
   public static final short textId68 = createID_val++;
   public static final short textId69 = createID_val++;
   public static final short textId70 = createID_val++;
   public static final short textId71 = createID_val++;
   public static final short textId72 = createID_val++;
   public static final short textId73 = (short) ((createID_val += 2) - 1);
   public static final short textId74 = createID_val++;
   public static final short textId75 = createID_val++;
   public static final short textId76 = createID_val++;
   public static final short textId77 = createID_val++;
   public static final short textId78 = createID_val++;
   public static final short textId79 = createID_val++;
   public static final short textId80 = createID_val++;
   public static final short textId81 = createID_val++;
   public static final short textId82 = createID_val++;
   public static final short textId83 = createID_val++;
   public static final short textId84 = (short) ((createID_val += 4) - 1);
   public static final short textId85 = createID_val++;
   public static final short textId86 = createID_val++;
   public static final short textId87 = (short) ((createID_val += 2) - 1);
   public static final short textId88 = createID_val++;
   public static final short textId89 = createID_val++;
   public static final short textId90 = createID_val++;
   public static final short textId91 = createID_val++;
   public static final short textId92 = createID_val++;
   public static final short textId93 = createID_val++;
   public static final short textId94 = (short) ((createID_val += 2) - 1);
   public static final short textId95 = createID_val++;
   public static final short textId96 = (short) ((createID_val += 5) - 1);
   public static final short textId97 = createID_val++;
   public static final short textId98 = (short) ((createID_val += 6) - 1);
   public static final short textId99 = (short) ((createID_val += 2) - 1);
   public static final short textId100 = createID_val++;
   public static final short textId101 = createID_val++;
   public static final short textId102 = createID_val++;
   public static final short textId103 = createID_val++;
   public static final int textIdInt1 = createID_val++;
   public static final int textIdInt2 = (short) ((createID_val += 2) - 1);
   public static final short textId104 = (short) ((createID_val += 2) - 1);
   public static final short textId105 = createID_val++;
   public static final short textId106 = createID_val++;
   public static final short textId107 = createID_val++;
   public static final short textId108 = (short) ((createID_val += 2) - 1);
   public static final short textId109 = createID_val++;
   public static final short textId110 = createID_val++;
   public static final short textId111 = createID_val++;
   public static final short textId112 = createID_val++;
   public static final short textId113 = createID_val++;
   public static final short textId114 = createID_val++;
   public static final short textId115 = createID_val++;
   public static final short textId116 = createID_val++;
   public static final short textId117 = createID_val++;
   public static final short textId118 = createID_val++;
   public static final short textId119 = createID_val++;
   public static final short textId120 = createID_val++;
   public static final short textId121 = createID_val++;
   public static final short textId122 = createID_val++;
   public static final short textId123 = createID_val++;
   public static final short textId124 = createID_val++;
   public static final short textId125 = createID_val++;
   public static final short textId126 = createID_val++;
   public static final short textId127 = createID_val++;
   public static final short textId128 = createID_val++;
   public static final short textId129 = createID_val++;
   public static final short textId130 = createID_val++;
   public static final short textId131 = createID_val++;
   public static final short textId132 = createID_val++;
   public static final short textId133 = createID_val++;
   public static final short textId134 = createID_val++;
   public static final short textId135 = createID_val++;
   public static final short textId136 = createID_val++;
   public static final short textId137 = createID_val++;
   public static final short textId138 = createID_val++;
   public static final short textId139 = createID_val++;
   public static final short textId140 = createID_val++;
   public static final short textId141 = createID_val++;
   public static final short textId142 = createID_val++;
   public static final short textId143 = createID_val++;
   public static final short textId144 = createID_val++;
   public static final short textId145 = createID_val++;
   public static final short textId146 = createID_val++;
   public static final short textId147 = createID_val++;
   public static final short textId148 = createID_val++;
   public static final short textId149 = createID_val++;
   public static final short textId150 = createID_val++;
   public static final short textId151 = createID_val++;
   public static final short textId152 = createID_val++;
   public static final short textId153 = (short) ((createID_val += 2) - 1);
   public static final short textId154 = createID_val++;
   public static final short textId155 = createID_val++;
   public static final short textId156 = createID_val++;
   public static final short textId157 = createID_val++;
   public static final short textId158 = createID_val++;
   public static final short textId159 = createID_val++;

   /**
    * Table size is three more than the last counter value, so it is larger than every id. Every
    * id used with getText must be smaller than this.
    */
   private static int wordCount = (short) ((createID_val += 4) - 1);
   /**
    * Per block, the index of its first string in words, or -1 when the block is not loaded.
    */
   private static int[] blockStarts;
   /**
    * Per block, the number of strings it holds; -1 after unloading.
    */
   private static int[] blockLengths;
   private static String[] blockFiles;
   private static String[] words;
   /**
    * First free slot in words after packing; new blocks are read in from here.
    */
   private static int loadedCount;

   /**
    * After loadTextBlock, holds one bit per block that is loaded.
    */
   private static int loadFlags = 0;

   /**
    * Always points block 0 at /lang.dat, whatever the language; blockFiles must already be
    * allocated.
    */
   public static final void setLangPath()
   {
      String[] langCodes = {"EN", "FR", "DE", "ES", "IT"};
      blockFiles[0] = "/lang.dat";
   }

   /**
    * blockFiles is allocated before setLangPath because that call writes into it. With bitmask 0
    * nothing is read, so block 0 holds no strings until loadTextBlock is called with bit 0 set.
    */
   public static final void initTextTable()
   {
	   blockStarts = new int[1];
	   blockLengths = new int[1];
	   blockFiles = new String[1];
      words = new String[wordCount];

      setLangPath();

      for(int i = 0; i < 1; i++)
      {
    	  blockStarts[i] = -1;
    	  blockLengths[i] = 0;
      }

      loadedCount = 0;
      loadTextBlock(0);
   }

   /**
    * An empty input comes back as a single space, so the result is never empty.
    */
   private static final String expandPlaceholders(String original)
   {
      StringBuffer strbuf = new StringBuffer(original);
      if(strbuf.length() < 1)
      {
         strbuf.append(" ");
      }
      // Rows are scanned from last to first, so longer tokens such as @UL, @SA and @LB are
      // replaced before the shorter @U, @S and @L that prefix them.
      for(int j = REPLACE_TABLE.length - 1; j >= 0; j--)
      {
         int offset = 0;
         // The search resumes one character past the start of each replacement, so text just
         // inserted is not matched from its first character again.
         for(int idx = 0; (idx = strbuf.toString().indexOf(REPLACE_TABLE[j][0], offset)) >= 0; offset = idx + 1)
         {
             strbuf.delete(idx, idx + REPLACE_TABLE[j][0].length());
            if(REPLACE_TABLE[j].length > 2)
            {
               // GameCanvas.languageIndex must lie in 0..4 to index the five per-language columns.
               strbuf.insert(idx, REPLACE_TABLE[j][1 + GameCanvas.languageIndex]);
            }
            else
            {
               strbuf.insert(idx, REPLACE_TABLE[j][1]);
            }
         }

      }

      return strbuf.toString();
   }

   /**
    * Only bit 0 is used, because just one block exists.
    */
   public static final void loadTextBlock(int bitmask)
   {

      int cur = 0;
      int blockIdx;

      int pendingBits = bitmask & 0x00000001;
      int blockBit = pendingBits;

      loadFlags = 0;
      for(blockIdx = 0; blockIdx < 1; blockIdx++)
      {
         // A loaded block whose bit is clear has its strings set to null and is marked unloaded.
         if(((pendingBits & 1) == 0) && (blockStarts[blockIdx] >= 0))
         {
            for(int t = blockStarts[blockIdx]; t < blockStarts[blockIdx] + blockLengths[blockIdx]; t++)
            {
               words[t] = null;
            }

            blockStarts[blockIdx] = -1;
            blockLengths[blockIdx] = -1;
         }
         else if(blockStarts[blockIdx] >= 0)
         {
            // blockBit equals pendingBits here, which is 1 on this branch, so bit 0 is recorded as
            // loaded.
            loadFlags |= blockBit;
         }
      }

      // compact the loaded words towards the start of the table
      for(int next = 0; cur < wordCount && next < wordCount; )
      {
         // cur moves to the first empty slot and next to the first filled slot after it. The block
         // starting at next is moved down to cur. Example: one block at 5 with length 3 and slots
         // 0 to 4 empty moves to 0 to 2, and cur ends at 3.
         for(; cur < words.length && words[cur] != null; cur++){}
         if(cur >= words.length)
         {
            break;
         }
         for(next = cur + 1; next < words.length && words[next] == null; next++){}
         if(next >= words.length)
         {
            break;
         }

         for(blockIdx = 0; blockIdx < blockStarts.length && blockStarts[blockIdx] != next; blockIdx++){}
         blockStarts[blockIdx] = cur;

         for(int i = 0; i < blockLengths[blockIdx]; )
         {
            words[cur] = words[next];
            words[next] = null;
            ++i;
            ++cur;
            ++next;
         }
      }
      // When no gap is found, cur is the first free slot after the packed strings.
      loadedCount = cur;
      System.gc();

      blockBit = 1;
      blockIdx = 0;
      while(pendingBits != 0)
      {
         if((pendingBits & blockBit) != 0 && blockStarts[blockIdx] < 0)
         {
            DataInputStream dis = null;
            try
            {
               dis = new DataInputStream(GameCanvas.midlet.getClass().getResourceAsStream(blockFiles[blockIdx]));
               // The file starts with a string count. The count is capped at the free space: with
               // 200 slots and loadedCount 0, a count of 250 reads 200 strings.
               int len = dis.readInt();
               if(len > wordCount - loadedCount)
               {
                  len = wordCount - loadedCount;
               }
               for(int i = loadedCount; i < len + loadedCount; i++)
               {
                  words[i] = expandPlaceholders(dis.readUTF());
               }

               // Reached only when every string was read. After a failure, blockStarts stays -1
               // and loadedCount is not advanced.
               blockLengths[blockIdx] = len;
               blockStarts[blockIdx] = loadedCount;
               loadedCount += len;
               loadFlags |= blockBit;
            }
            catch(Exception e){}
            finally
            {
               try
               {
                  // Any close error is swallowed, including the case where the stream was never
                  // opened.
                  dis.close();
               }
               catch(Exception e){}
            }
         }
         pendingBits &= ~blockBit;
         blockBit <<= 1;
         blockIdx++;
      }
   }

   /**
    * Returns null when the block is not loaded; entry must be less than the block's length to stay
    * inside it.
    */
   public static final String getText(int bank, int entry)
   {
      return words[blockStarts[0] + entry];
   }
}
