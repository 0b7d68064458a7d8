/*
 * Holds two tag readers. run streams a live ICY source over a plain socket, skips the audio to
 * reach each metadata block, and posts each changed StreamTitle through service.handler to
 * updateNowPlaying. cancel sets a flag and closes the socket, which unblocks that thread. readTags
 * walks a RIFF stream's chunks to the LIST INFO chunk and copies its known tags into a
 * MetadataInfo.
 */
package com.mivorio.dev9483.app93579;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

/**
 * Reads tags: a live stream's ICY metadata on its own thread (each new StreamTitle becomes the
 * service's now-playing text), and the INFO tags of a RIFF (WAV) file for RemoteLoadTask.
 */
final class MetadataParser implements Runnable, Cancelable
{
	private static final char[] HEADER_END = { '\r', '\n', '\r', '\n' };

	final AudioService service;
	final String url;
	private volatile boolean cancelled;
	private volatile Socket socket;

	MetadataParser(AudioService service, String url)
	{
		this.service = service;
		this.url = url;
	}

	@Override
	public boolean cancel(boolean interrupt)
	{
		cancelled = true;
		close();
		return true;
	}

	/** Asks the stream for its metadata blocks, skips the audio between them and reads each block. */
	@Override
	public void run()
	{
		try
		{
			URL address = new URL(url);
			// URL.getPort gives -1 when the address has no port, so the scheme's default port is
			// used instead.
			socket = new Socket(address.getHost(), address.getPort() < 0 ? address.getDefaultPort() : address.getPort());
			if (cancelled) return;
			OutputStream out = socket.getOutputStream();
			String path = address.getFile().length() == 0 ? "/" : address.getFile();
			// Icy-MetaData: 1 asks the server to interleave metadata blocks with the audio.
			out.write(("GET " + path + " HTTP/1.0\r\nHost: " + address.getHost() + "\r\nIcy-MetaData: 1\r\n\r\n").getBytes("US-ASCII"));
			out.flush();
			DataInputStream in = new DataInputStream(new SkipInputStream(new BufferedInputStream(socket.getInputStream())));
			int metaInterval = readMetaInterval(in);
			String lastTitle = null;
			while (metaInterval > 0 && !cancelled)
			{
				// Blocks are metaInterval audio bytes apart; if fewer can be skipped, the loop
				// ends.
				if (in.skip(metaInterval) < metaInterval) break;
				// The length byte counts 16-byte units: 3 means a 48-byte block, and 0 means an
				// empty block whose empty title is ignored.
				byte[] block = new byte[in.readUnsignedByte() * 16];
				in.readFully(block);
				final String title = parse(new String(block, "UTF-8")).title;
				if (title.length() > 0 && !title.equals(lastTitle))
				{
					lastTitle = title;
					service.handler.post(new Runnable() {
						public void run() {
							// Checked again on the handler thread, because a title posted just
							// before cancel may run after it.
							if (!cancelled) service.updateNowPlaying(title);
						}
					});
				}
			}
		}
		catch (IOException e)
		{
			if (!cancelled) e.printStackTrace();
		}
		finally
		{
			close();
		}
	}

	private void close()
	{
		Socket s = socket;
		if (s != null)
		{
			try
			{
				s.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/** Reads the response header up to its blank line; returns its icy-metaint, or 0 without one. */
	static int readMetaInterval(InputStream in) throws IOException
	{
		CharRingBuffer last = new CharRingBuffer(HEADER_END.length);
		StringBuilder header = new StringBuilder();
		int c;
		while (!last.endsWith(HEADER_END) && (c = in.read()) >= 0)
		{
			last.addLast((char) c);
			header.append((char) c);
		}
		for (String line : header.toString().split("\r\n"))
		{
			if (line.toLowerCase().startsWith("icy-metaint:"))
			{
				// 12 is the length of "icy-metaint:", so the line "icy-metaint: 16000" gives
				// 16000.
				return Integer.parseInt(line.substring(12).trim());
			}
		}
		return 0;
	}

	/** A metadata block such as "StreamTitle='Artist - Song';StreamUrl='';" (zero-padded). */
	MetadataBuilder parse(String block)
	{
		MetadataBuilder metadata = new MetadataBuilder(this, (byte) 0);
		int start = block.indexOf("StreamTitle='");
		if (start >= 0)
		{
			start += "StreamTitle='".length();
			int end = block.indexOf("';", start);
			// Without a closing "';" the title runs to the end of the block, and trim then strips
			// the zero padding.
			metadata.title = block.substring(start, end < 0 ? block.length() : end).trim();
		}
		return metadata;
	}

	/** The LIST/INFO tags of a RIFF file (title, artist, album, year, genre); empty() if it is none. */
	static MetadataInfo readTags(InputStream stream, String uri) throws IOException
	{
		DataInputStream in = new DataInputStream(new SkipInputStream(stream));
		byte[] id = new byte[4];
		// A stream shorter than 4 bytes throws EOFException here, outside the catch below.
		in.readFully(id);
		if (!"RIFF".equals(new String(id, "US-ASCII"))) return MetadataInfo.empty();
		// Skips the 4-byte RIFF size and the 4-byte form type that follow "RIFF".
		in.skip(8);
		MetadataInfoBuilder builder = new MetadataInfoBuilder().setUri(uri);
		try
		{
			while (true)
			{
				in.readFully(id);
				// Chunk sizes are little-endian but readInt reads big-endian: bytes 10 00 00 00
				// give 0x10000000, which reverses to 16.
				int size = Integer.reverseBytes(in.readInt());
				if ("LIST".equals(new String(id, "US-ASCII")))
				{
					in.readFully(id);
					if ("INFO".equals(new String(id, "US-ASCII")))
					{
						// read starts at 4 because the list type INFO already counts toward the
						// LIST size.
						for (int read = 4; read < size; )
						{
							in.readFully(id);
							byte[] text = new byte[Integer.reverseBytes(in.readInt())];
							in.readFully(text);
							if ((text.length & 1) != 0) in.skip(1);
							// Each entry takes an 8-byte header, its text, and a pad byte when the
							// text length is odd, so a 5-byte title adds 14.
							read += 8 + text.length + (text.length & 1);
							setTag(builder, new String(id, "US-ASCII"), new String(text, "UTF-8").replace("\0", ""));
						}
						break;
					}
					size -= 4;
				}
				in.skip(size + (size & 1));
			}
		}
		catch (EOFException end)
		{
			// no INFO list before the end of the file
		}
		return builder.build();
	}

	private static void setTag(MetadataInfoBuilder builder, String id, String value)
	{
		if ("INAM".equals(id)) builder.setTitle(value);
		else if ("IART".equals(id)) builder.setArtist(value);
		else if ("IPRD".equals(id)) builder.setAlbum(value);
		else if ("ICRD".equals(id)) builder.setYear(value);
		else if ("IGNR".equals(id)) builder.setGenre(value);
	}
}
