/*
 * A subtitle holding one fixed cue list that applies from time 0 onward, with a single event at
 * time 0. getNextEventTimeIndex gives index 0 only for negative times and -1 otherwise, and
 * getCues returns the list for times at or after 0 and an empty list before.
 */
package app.subtitle;

import java.util.Collections;
import java.util.List;

import app.common.Checks;

import app.cue.Cue;

import app.text.Subtitle;

public final class FixedCueGroup implements Subtitle {
   public final List<Cue> cues;

   public FixedCueGroup(List<Cue> cues) {
      this.cues = cues;
   }

   @Override
   public final int getNextEventTimeIndex(long timeUs) {
      int index;
      if (timeUs < 0L) {
         index = 0;
      } else {
         index = -1;
      }

      return index;
   }

   @Override
   public final long getEventTime(int index) {
      boolean valid = true;
      if (index != 0) {
         valid = false;
      }

      Checks.checkArgument(valid);
      return 0L;
   }

   @Override
   public final List<Cue> getCues(long timeUs) {
      List<Cue> cues;
      if (timeUs >= 0L) {
         cues = this.cues;
      } else {
         cues = Collections.emptyList();
      }

      return cues;
   }

   @Override
   public final int getEventTimeCount() {
      return 1;
   }
}
