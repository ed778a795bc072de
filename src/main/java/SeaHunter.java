/*
 * A MIDlet that shows a title form with Start and Exit commands, switches to an animation canvas
 * on Start, and keeps three integer scores in a record store. On a first Start with no store, it
 * creates the store and adds three records that each hold the int 1. After a game, RMSScore opens
 * the store, reads the records into scoreArray, builds new values in TheScore, writes them back by
 * record ID, closes the store and shows an alert. The storeExists flag is shared: a failed open
 * clears it and a successful create sets it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class SeaHunter extends MIDlet implements CommandListener
{
	private Display display;
	private Form fmMain;
	private Command cmExit;
	private Command cmStart;
	private Command cmBack;
	private SHAnimationCanvas canvas; 
	private RecordStore SH_rs=null;
	final static String REC_STORE="SeaHunterUserScores";
	private int[] scoreArray;
	private int[] TheScore;
	private int bestScore;
	private int lastScore;
	private int presentScore;
	private int gameScore;
	private Alert alAlert;
	/**
	 * Starts true, so only a failed openRecStore makes Start seed the store.
	 */
	private boolean storeExists=true;	
	/**
	 * Counts Start presses: the first press rewrites the form, and from the second press on the
	 * canvas is restarted.
	 */
	int gameCounter=0;
 	
	public SeaHunter () 
	{
		display = Display.getDisplay(this);
		canvas= new SHAnimationCanvas(this);
		fmMain = new Form("SeaHunter");
		cmStart = new Command("Start", Command.SCREEN, 1);
		cmExit = new Command("Exit", Command.EXIT, 1);
		
		try
		{
			Image image = Image.createImage("/smallLogo2.png");
			fmMain.append(new ImageItem(null, image,ImageItem.LAYOUT_CENTER,null));
		}
		
		catch (Exception ex)
		{
			System.out.println("error with image load: " + ex);
		}
		fmMain.append("SeaHunter. (Version 1.0) \u00A9 Sample Works");
		

		fmMain.addCommand(cmStart);
		fmMain.addCommand(cmExit);
	
		fmMain.setCommandListener(this);
		scoreArray=new int[3];
			TheScore=new int[3];
		// Tells the canvas whether the display supports colour.
		if(display.isColor())
		{
		canvas.supportColor=true;
		}
		else
		{
		canvas.supportColor=false;
		}
	}
	


	public void startApp() 
	{
		display.setCurrent(fmMain);
	}
	
	
	public void CloseApp()
	{
		display.setCurrent(fmMain);
	}

	
	public void pauseApp()
	{
	
	}
	
	
	public void destroyApp(boolean unconditional)
	{
		
	}
	
	
	public void commandAction(Command c, Displayable d)
	{
		
		
		if (c == cmExit)
		{
			destroyApp(false);
			notifyDestroyed();
		}
	   
		else if (c==cmStart)
		{
			display.setCurrent(canvas);
			canvas.repaint();
			// Opening without create fails when the store is missing, which sets storeExists to
			// false.
			openRecStore();
			
			if (storeExists==false)
			{
				// Seeds three records so that readStream later finds entries for present, last and
				// best.
				for (int fills=0;fills<3;fills++){
				TheScore[fills]=1;
				}
				openRecStoreCreate();
				writeFirstData(TheScore);
				closeRecStore();
			}
			
			else
			{
				closeRecStore();
			}
			
			if (gameCounter==0)
			{
				// Deletes index 1 before index 0, so removing the first item does not shift the
				// second.
				fmMain.delete(1);
				fmMain.delete(0);
				fmMain.append("www.publisher.example presents SeaHunter. (Version 1.0) \u00A9 Sample Works");
			}
			gameCounter++;
			
			if (gameCounter>1)
			{
				// The first game needs no restart; later games reset the canvas before showing it
				// again.
				canvas.reStartSA();
				canvas.showNotify();
			}
		}
   }
   
   
	public void displayScore()
	{
		alAlert = new Alert
		("Score","Present_Score."+gameScore+" Last_Score."+lastScore+" Best_Score."+TheScore[2], null, null);
  		alAlert.setTimeout(Alert.FOREVER);
	  	display.setCurrent(alAlert, fmMain);
	}
	


	public void openRecStoreCreate()
  	{
  		try
  		{
  			SH_rs=RecordStore.openRecordStore(REC_STORE,true);
  			storeExists=true;
		}
	  	catch (Exception e)
  		{
			storeExists=false;
  			System.out.println(" there is an error in openRecStoreCreate:  "+e);
  		}
  	}
	
	public void writeFirstData(int [] Data)
	{
  		try
  		{
  			ByteArrayOutputStream SH_Bstream = new ByteArrayOutputStream();
  			DataOutputStream SH_Dstream = new DataOutputStream(SH_Bstream);
  			
  			// Each int becomes its own four-byte record, and a new store gives them IDs 1, 2 and
  			// 3, the IDs writeStream later targets.
  			for (int g=0;g<Data.length;g++)
  			{
  				SH_Dstream.writeInt(Data[g]);
  				SH_Dstream.flush();
  				byte [] SH_record = SH_Bstream.toByteArray();
  				SH_rs.addRecord(SH_record,0,SH_record.length);
  				// Reset, so the next record holds only its own four bytes.
  				SH_Bstream.reset();
  			}
  	
  			SH_Bstream.close();
  			SH_Dstream.close();
  		}
  		catch (Exception e)
  		{
  			System.out.println(" there is an error in write streams1:  "+e);
  		}
  	}
	
	public void setGameScore(int score)
	{
		gameScore= score;
	}
	

	
	/**
	 * Order matters: reading fills bestScore, which calculateScore compares against before
	 * writeStream stores the result.
	 */
	public void RMSScore()
	{
		openRecStore();
		readStream();
		calculateScore();
		writeScores();
		closeRecStore();
		displayScore();
	}
  		
  	public void openRecStore()
  	{
  		try
  		{
  			SH_rs=RecordStore.openRecordStore(REC_STORE,false);
		}
	  	catch (Exception e)
  		{
			storeExists=false;
  		
  		}
  	}
	
	public void closeRecStore()
  	{
  		try
  		{
  			SH_rs.closeRecordStore();
  		}
  		catch (Exception e)
  		{
  			System.out.println(" there is an error closing  the RMS:  "+e);
  		}
  	}
  	
  	public void writeScores()
	{
		TheScore[0]=gameScore;
	}
	
	public void writeStream(int [] Data)
	{
  		
  		try
  		{
  			ByteArrayOutputStream SH_Bstream = new ByteArrayOutputStream();
  			DataOutputStream SH_Dstream = new DataOutputStream(SH_Bstream);
  			
  			for (int g=0;g<Data.length;g++)
  			{
  				SH_Dstream.writeInt(Data[g]);
  				SH_Dstream.flush();
  				byte [] SH_record = SH_Bstream.toByteArray();
  				// Record IDs start at 1, so index g maps to ID g+1.
  				SH_rs.setRecord(g+1,SH_record,0,SH_record.length);
  				
  				SH_Bstream.reset();
  			}
  	
  			SH_Bstream.close();
  			SH_Dstream.close();
  		}
  		
  		catch (Exception e)
  		{
  			System.out.println(" there is an error in write streams:  "+e);
  		}
  	}
 
  	
	public void readStream()
	{
  		try
  		{
  			// A 50-byte buffer is enough for the four-byte records written here.
  			byte [] SH_record=new byte[50];
  			ByteArrayInputStream SH_Bstream = new ByteArrayInputStream(SH_record);
  			DataInputStream SH_Dstream = new DataInputStream(SH_Bstream);
  			
  			// each record is read into the shared buffer; reset rewinds the stream to its start
  			for(int i=1; i<=SH_rs.getNumRecords();i++)
  			{
  				SH_rs.getRecord(i,SH_record,0);
  				scoreArray[i-1]=SH_Dstream.readInt();
  				SH_Bstream.reset();
  			}
  	  	// Record 1 holds the present score, record 2 the last score and record 3 the best score.
  	  	presentScore=scoreArray[0];
		lastScore=scoreArray[1];
  		bestScore=scoreArray[2];
  
  			SH_Bstream.close();
  			SH_Dstream.close();
  		}
  		catch (Exception e)
  		{
  		  System.out.println(" there is an error in read streams1:  "+e);
  		}
  	}
	
	public void calculateScore()
	{
		presentScore=gameScore;
		
		// For example, with a stored best of 120, a game of 90 gives {90, 90, 120} and a game of
		// 150 gives {150, 150, 150}.
		TheScore[0]=gameScore;
		TheScore[1]=gameScore;
		// On a tie, the stored best is kept, which is the same value.
		if (gameScore>bestScore)
		{
			TheScore[2]=gameScore;
		}
		else
		{
			TheScore[2]=bestScore;
		}
		writeStream(TheScore);
	}
}
