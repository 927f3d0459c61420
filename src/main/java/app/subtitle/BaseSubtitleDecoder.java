/*
 * Keeps the buffer bookkeeping of a subtitle decoder and leaves parsing to subclasses through
 * decodeBuffer, hasCues and createCueGroup. Callers take one input buffer at a time with
 * dequeueInputBuffer, fill it and hand it back through queueInputBuffer, which numbers it and
 * places it in a queue ordered by time. dequeueOutputBuffer decodes queued buffers whose time is
 * not after positionUs and emits an output buffer once the subclass reports cues or a flag-4
 * buffer arrives. Input buffers come from a pool of ten and output buffers from a pool of two.
 */
package app.subtitle;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

import app.common.Checks;

import app.decoder.DecoderOutputBuffer;

import app.media.DecoderPoolOwner;

import app.text.Subtitle;
import app.text.SubtitleDecoder;
import app.text.SubtitleInputBuffer;
import app.text.SubtitleOutputBuffer;

public abstract class BaseSubtitleDecoder implements SubtitleDecoder {
   public final ArrayDeque<BaseSubtitleDecoder.InputBuffer> freeInputBuffers = new ArrayDeque<>();
   public final ArrayDeque<SubtitleOutputBuffer> freeOutputBuffers;
   /**
    * The buffer handed out by dequeueInputBuffer and not yet queued; while it is non-null, another
    * dequeue fails its state check.
    */
   public BaseSubtitleDecoder.InputBuffer currentInputBuffer;
   public long positionUs;
   /**
    * Increases with each queued buffer so that equal timestamps keep arrival order; flush resets
    * it to 0.
    */
   public long sequenceCounter;
   public final PriorityQueue<BaseSubtitleDecoder.InputBuffer> pendingInputBuffers;

   public BaseSubtitleDecoder() {
      for(int i = 0; i < 10; ++i) {
         this.freeInputBuffers.add(new BaseSubtitleDecoder.InputBuffer());
      }

      this.freeOutputBuffers = new ArrayDeque<>();

      for(int i = 0; i < 2; ++i) {
         this.freeOutputBuffers.add(new BaseSubtitleDecoder.OutputBuffer(new DecoderPoolOwner(this)));
      }

      this.pendingInputBuffers = new PriorityQueue<>();
   }

   @Override
   public final Object dequeueInputBuffer() {
      // Only one input buffer may be out at a time; a null return means no free buffer is left in
      // the pool.
      Checks.checkState(this.currentInputBuffer == null);
      BaseSubtitleDecoder.InputBuffer inputBuffer = this.freeInputBuffers.isEmpty() ? null : this.freeInputBuffers.pollFirst();
      this.currentInputBuffer = inputBuffer;
      return inputBuffer;
   }

   @Override
   public final void queueInputBuffer(Object buffer) {
      SubtitleInputBuffer subtitleInputBuffer = (SubtitleInputBuffer)buffer;
      // The argument must be the exact buffer last dequeued. Decode-only buffers are recycled at
      // once and never decoded.
      Checks.checkArgument(subtitleInputBuffer == this.currentInputBuffer);
      BaseSubtitleDecoder.InputBuffer inputBuffer = (BaseSubtitleDecoder.InputBuffer)subtitleInputBuffer;
      if (inputBuffer.isDecodeOnly()) {
         inputBuffer.clear();
         this.freeInputBuffers.add(inputBuffer);
      } else {
         inputBuffer.sequenceNumber = this.sequenceCounter++;
         this.pendingInputBuffers.add(inputBuffer);
      }

      this.currentInputBuffer = null;
   }

   @Override
   public void flush() {
      this.sequenceCounter = 0L;
      this.positionUs = 0L;

      while(!this.pendingInputBuffers.isEmpty()) {
         BaseSubtitleDecoder.InputBuffer inputBuffer = this.pendingInputBuffers.poll();
         this.recycle(inputBuffer);
      }

      if (this.currentInputBuffer != null) {
         this.currentInputBuffer.clear();
         this.freeInputBuffers.add(this.currentInputBuffer);
         this.currentInputBuffer = null;
      }

   }

   @Override
   public void release() {
   }

   @Override
   public final void setPositionUs(long refPositionUs) {
      this.positionUs = refPositionUs;
   }

   @Override
   public SubtitleOutputBuffer dequeueOutputBuffer() {
      if (this.freeOutputBuffers.isEmpty()) {
         return null;
      } else {
         while(!this.pendingInputBuffers.isEmpty()) {
            BaseSubtitleDecoder.InputBuffer inputBuffer = this.pendingInputBuffers.peek();
            if (inputBuffer.timeUs > this.positionUs) {
               break;
            }

            BaseSubtitleDecoder.InputBuffer firstInput = this.pendingInputBuffers.poll();
            // A flag-4 buffer yields an output buffer carrying only flag 4, with no decoding.
            if (firstInput.getFlag(4)) {
               SubtitleOutputBuffer outputBuffer = this.freeOutputBuffers.pollFirst();
               outputBuffer.addFlag(4);
               this.recycle(firstInput);
               return outputBuffer;
            }

            this.decodeBuffer(firstInput);
            if (this.hasCues()) {
               Subtitle cueGroup = this.createCueGroup();
               SubtitleOutputBuffer outputBuffer = this.freeOutputBuffers.pollFirst();
               outputBuffer.setContent(firstInput.timeUs, cueGroup, Long.MAX_VALUE);
               this.recycle(firstInput);
               return outputBuffer;
            }

            this.recycle(firstInput);
         }

         return null;
      }
   }

   public final void recycle(BaseSubtitleDecoder.InputBuffer inputBuffer) {
      inputBuffer.clear();
      this.freeInputBuffers.add(inputBuffer);
   }

   public abstract Subtitle createCueGroup();

   public abstract void decodeBuffer(SubtitleInputBuffer inputBuffer);

   public abstract boolean hasCues();

   public static final class InputBuffer extends SubtitleInputBuffer implements Comparable {
      public long sequenceNumber;

      @Override
      public final int compareTo(Object obj) {
         BaseSubtitleDecoder.InputBuffer other = (BaseSubtitleDecoder.InputBuffer)obj;
         byte result;
         if (this.getFlag(4) != other.getFlag(4)) {
            if (this.getFlag(4)) {
               result = 1;
            } else {
               result = -1;
            }

            return result;
         } else {
            long delta = this.timeUs - other.timeUs;
            if (delta == 0L) {
               delta = this.sequenceNumber - other.sequenceNumber;
               if (delta == 0L) {
                  return 0;
               }
            }

            if (delta <= 0L) {
               result = -1;
            } else {
               result = 1;
            }

            return result;
         }
      }
   }

   public static final class OutputBuffer extends SubtitleOutputBuffer {
      public DecoderOutputBuffer.Owner<OutputBuffer> owner;

      public OutputBuffer(DecoderOutputBuffer.Owner<OutputBuffer> owner) {
         this.owner = owner;
      }

      /**
       * Hands itself back through the owner, which the decoder constructor builds around the
       * decoder for each output buffer.
       */
      @Override
      public final void release() {
         ((DecoderPoolOwner) this.owner).releaseOutputBuffer(this);
      }
   }
}
