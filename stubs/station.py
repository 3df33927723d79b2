#!/usr/bin/env python3
"""Stand-in for the internet radio stations (SHOUTcast-style servers) that the app's playlists
point at, which can't be reached here. One small HTTP server, python3 standard library only:

  /<name>.pls, /<name>.m3u  a playlist listing the stream http://localhost:PORT/<name>
  /<name>                   an endless MP3 stream (silent 128 kbit/s frames sent in real time)
                            with ICY headers
  /7.html                   SHOUTcast status "cur,status,peak,max,unique,bitrate,songtitle",
                            computed from the streams being listened to right now

Start:  python3 stubs/station.py [PORT]   (or STATION_PORT=PORT; default 8000)
"""
import os
import re
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

BITRATE = 128  # kbit/s
MAX_LISTENERS = 100
# MPEG-1 Layer III, 128 kbit/s, 44100 Hz, stereo, no CRC; zero side info decodes as silence.
FRAME = bytes([0xFF, 0xFB, 0x90, 0x44]) + bytes(144 * BITRATE * 1000 // 44100 - 4)
FRAME_SECONDS = 1152 / 44100
SONG_SECONDS = 180

started = time.time()
lock = threading.Lock()
listeners = {}  # id -> (client address, station name)
peak = 0
last_station = None


def song_title(name):
    """The station's current song: it changes every SONG_SECONDS since the server started."""
    return "%s - Track %d" % (name, int((time.time() - started) // SONG_SECONDS) + 1)


class Station(BaseHTTPRequestHandler):
    server_version = "StationStandIn/1.0"

    def do_GET(self):
        path = self.path.split("?")[0]
        match = re.fullmatch(r"/([A-Za-z0-9_\-]+)(\.pls|\.m3u)?", path)
        if path == "/7.html":
            self.status()
        elif match and match.group(2):
            self.playlist(match.group(1), match.group(2))
        elif match:
            self.stream(match.group(1))
        else:
            self.send_error(404)

    def send_text(self, content_type, text):
        body = text.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def playlist(self, name, ext):
        url = "http://localhost:%d/%s" % (self.server.server_port, name)
        if ext == ".pls":
            text = "[playlist]\nNumberOfEntries=1\nFile1=%s\nTitle1=%s\nLength1=-1\nVersion=2\n" % (url, name)
            self.send_text("audio/x-scpls", text)
        else:
            self.send_text("audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1,%s\n%s\n" % (name, url))

    def status(self):
        with lock:
            cur = len(listeners)
            unique = len(set(address for address, _ in listeners.values()))
            title = song_title(last_station) if last_station else ""
            text = "%d,%d,%d,%d,%d,%d,%s" % (cur, 1, peak, MAX_LISTENERS, unique, BITRATE, title)
        self.send_text("text/html", "<html><body>%s</body></html>" % text)

    def stream(self, name):
        global peak, last_station
        self.send_response(200)
        self.send_header("Content-Type", "audio/mpeg")
        self.send_header("icy-name", name)
        self.send_header("icy-genre", "Various")
        self.send_header("icy-br", str(BITRATE))
        self.send_header("icy-pub", "0")
        self.end_headers()
        key = object()
        with lock:
            listeners[key] = (self.client_address[0], name)
            peak = max(peak, len(listeners))
            last_station = name
        try:
            next_time = time.time()
            while True:
                self.wfile.write(FRAME)
                next_time += FRAME_SECONDS
                time.sleep(max(0, next_time - time.time()))
        except (BrokenPipeError, ConnectionResetError):
            pass
        finally:
            with lock:
                del listeners[key]

    def log_message(self, format, *args):
        sys.stderr.write("station: %s\n" % (format % args))


if __name__ == "__main__":
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("STATION_PORT", "8000"))
    server = ThreadingHTTPServer(("localhost", port), Station)
    server.daemon_threads = True
    print("station stand-in on http://localhost:%d" % port, flush=True)
    server.serve_forever()
