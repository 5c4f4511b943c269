/*
 * Loads a binary animation description and plays it back against a SpriteAtlas. The constructor
 * parses draw sequences, which are lists of atlas regions with offsets, and animations, which are
 * lists of frames that each name a sequence and a tick delay. load then fetches the atlas named in
 * the file from the shared asset manager. update advances each animation's packed frameState on a
 * fixed 0.1 second tick, and draw, getHitBox and getFrameRegion all read the current frame from
 * that state. ensureRegions splits the atlas into per-region pages and traces one outline per
 * animation, and resetAll rebuilds those pages for live instances that have outlines.
 */
package cn.zaldelor.animation;

import cn.zaldelor.physics.BodyFactory;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import lib.collection.JEList;

import java.io.DataInputStream;
import java.util.Iterator;

public class AnimationData implements Disposable {
   /**
    * Registry of instances whose constructor finished parsing. dispose removes an instance from
    * it, and resetAll walks it.
    */
   private static final JEList LOADED = new JEList();
   private SpriteAtlas atlas;
   private String name;
   /**
    * Per sequence: the number of parts, and for each part its packed region index and its x and y
    * offsets.
    */
   private short[] drawCounts;
   private short[][] drawIndices;
   private short[][] offsetX;
   private short[][] offsetY;
   private short animationCount;
   // Per animation: bits 0-9 hold the current frame, bits 10-15 the ticks left on it.
   private short[] frameState;
   /**
    * Per animation: the frame count, then each frame's sequence index and its delay in ticks.
    */
   private short[] frameTotals;
   private short[][] frameIndices;
   private byte[][] frameDelays;
   private long[][][] events;
   private long[][][] hitBoxes;
   /**
    * One traced outline per animation. It stays null until ensureRegions runs, and resetAll checks
    * exactly that.
    */
   private Array[] outlines;
   private short sequenceCount;
   /**
    * Seconds gathered toward the next 0.1 second tick.
    */
   private float frameTimer;

   /**
    * Reads, in order: one ignored byte, a length-prefixed atlas name, the sequence table, then
    * each animation's events, hit boxes and frames. Any read failure returns early and keeps the
    * fields read so far, and the instance is then not added to LOADED. frameState starts as all
    * zeros, so no animation advances until reset or restart gives it a tick count.
    */
   AnimationData(String fileName) {
      DataInputStream stream = null;

      try {
         stream = new DataInputStream(com.badlogic.gdx.Gdx.files.internal("data/" + fileName).read());
         stream.readByte();
         int nameLength = stream.readUnsignedByte();
         byte[] nameBytes = new byte[nameLength];
         stream.read(nameBytes, 0, nameLength);
         this.name = new String(nameBytes, 0, nameLength);
         this.sequenceCount = stream.readShort();
         this.drawCounts = new short[this.sequenceCount];
         this.drawIndices = new short[this.sequenceCount][];
         this.offsetX = new short[this.sequenceCount][];
         this.offsetY = new short[this.sequenceCount][];

         for(int sequence = 0; sequence < this.sequenceCount; ++sequence) {
            this.drawCounts[sequence] = stream.readShort();
            this.drawIndices[sequence] = new short[this.drawCounts[sequence]];
            this.offsetX[sequence] = new short[this.drawCounts[sequence]];
            this.offsetY[sequence] = new short[this.drawCounts[sequence]];

            for(int part = 0; part < this.drawCounts[sequence]; ++part) {
               this.drawIndices[sequence][part] = stream.readShort();
               this.offsetX[sequence][part] = stream.readShort();
               this.offsetY[sequence][part] = stream.readShort();
            }
         }

         this.animationCount = stream.readShort();
         this.frameState = new short[this.animationCount];
         this.frameTotals = new short[this.animationCount];
         this.frameIndices = new short[this.animationCount][];
         this.frameDelays = new byte[this.animationCount][];
         this.events = new long[this.animationCount][][];
         this.hitBoxes = new long[this.animationCount][][];

         for(int animation = 0; animation < this.animationCount; ++animation) {
            // Event and hit box counts are signed bytes. A count of zero or below leaves that
            // animation's row null.
            byte eventCount = stream.readByte();
            if (eventCount > 0) {
               this.events[animation] = new long[eventCount][2];

               for(int event = 0; event < eventCount; ++event) {
                  this.events[animation][event][0] = stream.readLong();
                  this.events[animation][event][1] = stream.readLong();
               }
            }

            int hitBoxCount = stream.readByte();
            if (hitBoxCount > 0) {
               this.hitBoxes[animation] = new long[hitBoxCount][2];

               for(int box = 0; box < hitBoxCount; ++box) {
                  this.hitBoxes[animation][box][0] = stream.readLong();
                  this.hitBoxes[animation][box][1] = stream.readLong();
               }
            }

            this.frameTotals[animation] = stream.readShort();
            this.frameIndices[animation] = new short[this.frameTotals[animation]];
            this.frameDelays[animation] = new byte[this.frameTotals[animation]];

            for(int frame = 0; frame < this.frameTotals[animation]; ++frame) {
               this.frameIndices[animation][frame] = stream.readShort();
               this.frameDelays[animation][frame] = stream.readByte();
            }
         }

         // Reached only when the whole file has parsed.
         LOADED.add(this);
      } catch (Exception ex) {
         return;
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (Exception ignored) {
               ;
            }
         }

      }

   }

   /**
    * The atlas is looked up under the name read from the file, which must match an asset already
    * queued with the asset manager.
    */
   public static AnimationData load(String fileName) {
      AnimationData data = new AnimationData(fileName);
      data.atlas = BaseScreen.getAssetManager().getBlocking(data.name, SpriteAtlas.class);
      return data;
   }

   public static void unload(AnimationData data) {
      // Releases the atlas under the same name it was fetched by, then clears this instance's
      // arrays.
      BaseScreen.getAssetManager().unload(data.name);
      data.dispose();
   }

   /**
    * Only instances whose outlines were built through ensureRegions have their atlas pages
    * rebuilt.
    */
   static void resetAll() {
      Iterator iterator = LOADED.iterator();

      while(iterator.hasNext()) {
         AnimationData data = (AnimationData)iterator.next();
         if (data.outlines != null) {
            data.atlas.reload();
         }
      }

   }

   /**
    * Builds the current hit box as a rectangle moved by (x, y), with scaling applied about (x, y).
    * Returns null whenever getHitBox does.
    */
   public final Polygon getPolygon(int animation, float x, float y, float scaleX, float scaleY) {
      float[] box = this.getHitBox(animation);
      if (box == null) {
         return null;
      } else {
         Polygon polygon = new Polygon(new float[]{box[0] + x, box[1] + y, box[0] + box[2] + x, box[1] + y, box[0] + box[2] + x, box[1] + box[3] + y, box[0] + x, box[1] + box[3] + y});
         polygon.getTransformedVertices();
         polygon.setScale(scaleX, scaleY);
         polygon.setOrigin(x, y);
         return polygon;
      }
   }

   /**
    * Pages must exist before tracing, so that getFrameRegion returns a per-region page rather than
    * the whole atlas texture. Outlines are traced once, from whatever frame each animation is on
    * at that moment.
    */
   final void ensureRegions() {
      this.atlas.loadPages();
      if (this.outlines == null) {
         this.outlines = new Array[this.animationCount];

         for(int animation = 0; animation < this.animationCount; ++animation) {
            this.outlines[animation] = BodyFactory.traceOutline(this.getFrameRegion(animation));
         }
      }

   }

   /**
    * Nothing happens until at least 0.1 seconds have gathered. The timer then resets to zero, so
    * any time beyond 0.1 is dropped and at most one tick runs per call.
    */
   public final void update(float delta) {
      this.frameTimer += delta;
      if (this.frameTimer >= 0.1F) {
         this.frameTimer = 0.0F;

         for(int animation = 0; animation < this.frameState.length; ++animation) {
            // A zero state is skipped. This covers animations that reset or restart never started.
            if (this.frameState[animation] != 0 && animation < this.animationCount) {
               int ticks = this.frameState[animation] >> 10 & 63;
               short frame = (short)(this.frameState[animation] & 1023);
               // Example: state (3 << 10) | 5 means frame 5 with 3 ticks left, and one tick leaves
               // (2 << 10) | 5. With 1 tick left on frame 3 of a 4-frame animation, the frame
               // wraps to 0 and the ticks reload from frame 0's delay.
               --ticks;
               if (ticks <= 0) {
                  ++frame;
                  if (frame >= this.frameTotals[animation]) {
                     frame = 0;
                  }

                  // The new tick count is the delay of the frame just entered.
                  this.frameState[animation] = (short)(frame | this.frameDelays[animation][frame] << 10);
               } else {
                  this.frameState[animation] = (short)(ticks << 10 | frame);
               }
            }
         }

      }
   }

   /**
    * Looks up the sequence for the current frame and draws each part at its offset from (x, y).
    * Flipping mirrors the x offset and swaps orientations 0 and 2, 1 and 3, 4 and 5, and 6 and 7.
    * In SpriteAtlas.drawOriented, the first two pairs differ only in the horizontal flip. The
    * rotated pairs differ only in the vertical flip, which after the 90 degree turn lies along the
    * screen's horizontal axis. Any exception ends drawing for this call without a trace.
    */
   public final void draw(int animation, SpriteBatch batch, float x, float y, float scaleX, float scaleY, float rotation, boolean flip) {
      try {
         short sequence = this.frameIndices[animation][this.frameState[animation] & 1023];
         short partCount = this.drawCounts[sequence];

         for(int part = 0; part < partCount; ++part) {
            // top 3 bits: orientation, low 13 bits: region index
            int orientation = this.drawIndices[sequence][part] >> 13 & 7;
            int region = this.drawIndices[sequence][part] & 8191;
            float partX = this.offsetX[sequence][part];
            float partY = this.offsetY[sequence][part];
            if (flip) {
               switch(orientation) {
               case 0:
                  orientation = 2;
                  break;
               case 1:
                  orientation = 3;
                  break;
               case 2:
                  orientation = 0;
                  break;
               case 3:
                  orientation = 1;
                  break;
               case 4:
                  orientation = 5;
                  break;
               case 5:
                  orientation = 4;
                  break;
               case 6:
                  orientation = 7;
                  break;
               case 7:
                  orientation = 6;
                  break;
               default:
                  orientation = 0;
               }

               partX = -partX;
            }

            this.atlas.drawOriented(batch, x, y, partX, partY, scaleX, scaleY, rotation, region, orientation);
         }

      } catch (Exception ex) {
         ;
      }
   }

   /**
    * Shortcut with no scaling and no rotation.
    */
   public final void draw(int animation, SpriteBatch batch, float x, float y, boolean flip) {
      this.draw(animation, batch, x, y, 1.0F, 1.0F, 0.0F, flip);
   }

   /**
    * Draws every part of the current frame into the same rectangle, with the given origin and
    * rotation. Orientation bits and part offsets are not used. An exception stops the remaining
    * parts.
    */
   public final void draw(int animation, SpriteBatch batch, float x, float y, float originX, float originY, float width, float height, float rotation) {
      short sequence = this.frameIndices[animation][this.frameState[animation] & 1023];
      short partCount = this.drawCounts[sequence];

      for(int part = 0; part < partCount; ++part) {
         try {
            int region = this.drawIndices[sequence][part] & 8191;
            this.atlas.draw(batch, region, x, y, originX, originY, width, height, rotation);
         } catch (Exception ex) {
            return;
         }
      }

   }

   /**
    * Picks the first box whose frame mask has the bit for the current frame set. The second long
    * holds x, y, width and height, from its high 16 bits down, each read as signed.
    */
   public final float[] getHitBox(int animation) {
      if (this.hitBoxes != null && this.hitBoxes.length != 0) {
         if (this.hitBoxes[animation] == null) {
            return null;
         } else {
            int frame = this.frameState[animation] & 1023;

            for(int box = 0; box < this.hitBoxes[animation].length; ++box) {
               // first long: frame mask, second long: four packed 16-bit values
               if ((1L << frame & this.hitBoxes[animation][box][0]) != 0L) {
                  float[] bounds = new float[]{(short)(this.hitBoxes[animation][box][1] >> 48 & 65535L), (short)(this.hitBoxes[animation][box][1] >> 32 & 65535L), (short)(this.hitBoxes[animation][box][1] >> 16 & 65535L), (short)(this.hitBoxes[animation][box][1] & 65535L)};
                  // Turns y into the box's bottom edge with y pointing up. For example, y 10 and
                  // height 20 become -30.
                  bounds[1] = -(bounds[1] + bounds[3]);
                  return bounds;
               }
            }

            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Null until ensureRegions has run.
    */
   public final Array getOutline(int animation) {
      return this.outlines[animation];
   }

   final String getName() {
      return this.name;
   }

   /**
    * Puts every animation that has frames on frame 0, with its first delay plus one tick, so
    * update starts advancing it.
    */
   public final void reset() {
      for(int animation = 0; animation < this.frameState.length; ++animation) {
         if (this.frameDelays[animation] != null && this.frameDelays[animation].length != 0) {
            // Example: a delay of 2 stores 3 ticks, so the frame advances on the third update
            // tick.
            this.frameState[animation] = (short)(this.frameDelays[animation][0] + 1 << 10);
         }
      }

   }

   /**
    * True while the last frame is on its final tick, which means the next tick wraps back to frame
    * 0.
    */
   public final boolean isFinished(int animation) {
      int frame = this.frameState[animation] & 1023;
      int ticks = this.frameState[animation] >> 10 & 63;
      return frame == this.frameTotals[animation] - 1 && ticks <= 1;
   }

   /**
    * Animations outside the loaded count are ignored. Otherwise the animation restarts at frame 0,
    * just as reset does for each animation.
    */
   public final void restart(int animation) {
      if (animation < this.animationCount) {
         if (this.frameTotals[animation] <= 0) {
            this.frameState[animation] = (short)(this.frameDelays[animation][0] + 1 << 10);
         } else {
            this.frameState[animation] = (short)(this.frameDelays[animation][0] + 1 << 10 | 0);
         }

      }
   }

   @Override
   public final void dispose() {
      // Clears the arrays and removes the instance from LOADED. The atlas is left for unload to
      // release through the asset manager.
      if (this.frameIndices != null) {
         for(int i = 0; i < this.frameIndices.length; ++i) {
            this.frameIndices[i] = null;
            this.frameDelays[i] = null;
         }

         this.frameIndices = null;
      }

      if (this.drawIndices != null) {
         for(int i = 0; i < this.drawIndices.length; ++i) {
            this.drawIndices[i] = null;
            this.offsetX[i] = null;
            this.offsetY[i] = null;
         }

         this.drawIndices = null;
      }

      this.frameState = null;
      if (this.events != null) {
         for(int i = 0; i < this.events.length; ++i) {
            this.events[i] = null;
         }

         this.events = null;
      }

      if (this.hitBoxes != null) {
         for(int i = 0; i < this.hitBoxes.length; ++i) {
            this.hitBoxes[i] = null;
         }

         this.hitBoxes = null;
      }

      LOADED.remove(this);
   }

   /**
    * Returns the texture holding the first part of the current frame. That is the part's own page
    * once the atlas pages exist, and the whole atlas texture before then.
    */
   public final com.badlogic.gdx.graphics.Texture getFrameRegion(int animation) {
      short sequence = this.frameIndices[animation][this.frameState[animation] & 1023];
      int region = this.drawIndices[sequence][0] & 8191;
      return this.atlas.getPage(region);
   }

   final void setAtlas(SpriteAtlas atlas) {
      this.atlas = atlas;
   }
}
