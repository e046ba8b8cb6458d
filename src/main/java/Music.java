/*
 * Plays one looping audio clip: setSound reads the file's bytes, from a pool cache or straight
 * from the file as Config.cacheMusic decides, releases any previous player and builds a new one
 * whose content type follows the extension. playSound, stopSound, setVolume, setLoopCount and
 * addPlayerListener act on that player and do nothing while none exists.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class Music
{
	private Player player;

	private VolumeControl vc;

	private byte volume = 100;

	public String musicURL;

	/** 音乐是否正在播放 * */
	private boolean soundPlaying;

	/** 设置音乐 */
	public void setSound(String musicURL)
	{
		try
		{
			if (player != null)
			{
				stopSound();
				close();
			}
			byte[] musicBytes = null;
			if (Config.cacheMusic)
			{
				musicBytes = Pool.getFileBytesFromPool(musicURL, Config.cacheMusicGroup);
			}
			else
			{
				musicBytes = Tools.getBytesFromFileEx(musicURL);
			}
			if (musicBytes != null)
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(musicBytes);
				this.musicURL = musicURL;
				// Extension matching ignores case, so ".MID" is treated like ".mid".
				if (musicURL.toLowerCase().endsWith(".mid"))
				{
					player = Manager.createPlayer(bais, "audio/midi");
				}
				else if (musicURL.toLowerCase().endsWith(".wav"))
				{
					player = Manager.createPlayer(bais, "audio/x-wav");
				}else if(musicURL.toLowerCase().endsWith(".amr")){
					player = Manager.createPlayer(bais, "audio/amr");
				}
				player.realize();
				// A count of -1 repeats the clip until stopped; prefetching after realize readies
				// the data before playSound.
				player.setLoopCount(-1);
				player.prefetch();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setLoopCount(int loopCount)
	{
		if (player != null)
		{
			player.setLoopCount(loopCount);
		}
	}

	public void setVolume(int v)
	{
		volume = (byte) v;
		if (player != null)
		{
			// Fetched again on each call because setSound may have replaced the player.
			vc = (VolumeControl) player.getControl("VolumeControl");
		}
		if (vc != null)
		{
			vc.setLevel(volume);
		}
	}

	/** 播放音乐 */
	public void playSound()
	{
		if (player != null)
		{
			try
			{
				player.start();
			}
			catch (MediaException e)
			{
				e.printStackTrace();
			}
		}
	}

	/** 停止播放 */
	public void stopSound()
	{
		if (player != null)
		{
			try
			{
				player.stop();
			}
			catch (MediaException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void close()
	{
		if (player != null)
		{
			player.deallocate();
			// deallocate always runs; close is skipped when Config.notUseMusicClose is set, but
			// the reference is dropped either way.
			if (!Config.notUseMusicClose)
			{
				player.close();
			}
			player = null;
		}
		// Asks for a collection and waits 20 ms so the released player's memory can be reclaimed
		// before a new one is made.
		System.gc();
		try
		{
			Thread.sleep(20);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	/** 增加声音监听 * */
	public void addPlayerListener(PlayerListener playerListener)
	{
		if (player != null)
		{
			player.addPlayerListener(playerListener);
		}
	}

}
