#!/usr/bin/env python3
"""Writes a placeholder image: one solid shape on a transparent ground.
usage: placeholder_png.py OUT.png WIDTH HEIGHT RRGGBB [rect|oval]"""
import struct, sys, zlib

def png(path, w, h, rgb, shape='rect'):
    r, g, b = (int(rgb[i:i + 2], 16) for i in (0, 2, 4))
    rows = bytearray()
    for y in range(h):
        rows.append(0)
        for x in range(w):
            dx, dy = (x + 0.5) / w - 0.5, (y + 0.5) / h - 0.5
            inside = shape != 'oval' or dx * dx + dy * dy <= 0.25
            rows += bytes((r, g, b, 255 if inside else 0))
    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data) & 0xffffffff)
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(bytes(rows), 9)) + chunk(b'IEND', b''))

if __name__ == '__main__':
    png(sys.argv[1], int(sys.argv[2]), int(sys.argv[3]), sys.argv[4], sys.argv[5] if len(sys.argv) > 5 else 'rect')
