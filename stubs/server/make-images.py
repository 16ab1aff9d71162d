#!/usr/bin/env python3
"""Writes the seed's placeholder images: small solid PNGs under static/ (run from stubs/server)."""
import os, struct, zlib

IMAGES = {  # path under static/: (width, height, rgb)
    "img/star1.png": (48, 48, (232, 43, 71)), "img/star2.png": (48, 48, (52, 120, 220)),
    "img/star3.png": (48, 48, (250, 180, 40)), "img/wide.png": (80, 48, (120, 200, 150)),
    "img/tall.png": (48, 80, (160, 110, 210)), "img/banner.png": (96, 32, (240, 120, 160)),
    "user/u1.png": (32, 32, (255, 150, 150)), "user/u2.png": (32, 32, (150, 200, 255)),
    "user/u3.png": (32, 32, (170, 230, 160)), "user/1441702944102.png": (32, 32, (232, 43, 71)),
    "share/left_share.png": (64, 64, (232, 43, 71)), "share/request_share.png": (64, 64, (52, 120, 220)),
    "share/newsfeed_share.png": (64, 64, (250, 180, 40)),
}

def png(width, height, rgb):
    chunk = lambda kind, data: struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\0" + bytes(rgb) * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))

for path, (w, h, rgb) in IMAGES.items():
    os.makedirs(os.path.dirname("static/" + path), exist_ok=True)
    with open("static/" + path, "wb") as f:
        f.write(png(w, h, rgb))
