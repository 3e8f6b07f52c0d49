/*
 * Wraps a ComposableEvent as a two-argument function that takes a composer and an integer of
 * change flags, and `$arity` chooses which of four bodies runs. Body 0 emits a layout node: it
 * builds a vertical measure policy, creates the node or reuses it, writes the policy, locals, key
 * hash and modifier into it, runs the block inside it, then closes it. Body 1 runs the block
 * directly. The other two bodies pass the block to ContentBlocks or ContentSlots with flags from
 * changedFlags(7). In bodies 0 and 1, the block runs only if the composer agrees to execute;
 * otherwise the group is skipped.
 */
package app.ui

import composition.Composer2
import composition.RuntimeHelpers
import composition.UiComposer
import content.ContentBlocks
import lambdas.ComposableEvent
import layout.Arrangements
import layout.ColumnPolicies
import layout.ColumnReceiver
import modifier.Alignments
import modifier.EmptyModifier
import app.text2.TextUtils2
import node.ComposeStates
import slots.ContentSlots
import util.Helpers

class ComposeSwitchLambda2 : Function2<Any?, Any?, Any?> {
  val `$arity`: Int

  val block: ComposableEvent

  constructor(block: ComposableEvent, `$arity`: Int) {
    this.`$arity` = `$arity`
    this.block = block
  }

  // The middle argument is ignored; the last one selects the branch.
  constructor(block: ComposableEvent, ignored: Int, `$arity`: Int) {
    this.`$arity` = `$arity`
    this.block = block
  }

  override operator fun invoke(p1: Any?, p2: Any?): Any {
    val arity = this.`$arity`
    val composer = p1 as UiComposer?
    val changed = p2 as Int?
    when (arity) {
      0 -> {
        val flags: Int = changed!!
        // Only the low two bits decide this: flags 2 gives false, while flags 0, 1 or 3 give true.
        // The result goes to shouldExecute along with the lowest bit.
        val shouldRun = (flags and 3) != 2
        val skipBit = flags and 1
        val composer2 = composer as Composer2
        if (composer2.shouldExecute(skipBit, shouldRun)) {
          val policy = ColumnPolicies.create(Arrangements.VERTICAL, Alignments.HORIZONTAL, composer2, 0)
          val hashCode = java.lang.Long.hashCode(composer2.compoundKeyHash)
          val locals = composer2.currentLocals()
          val modifier = TextUtils2.materialize(composer2, EmptyModifier.INSTANCE)
          val factory = ComposeStates.CONSTRUCTOR
          // The node is created on first insertion and reused on recomposition, so the updates
          // below always target the current node.
          composer2.startNode()
          if (composer2.inserting) {
            composer2.createNode(factory)
          } else {
            composer2.useNode()
          }
          RuntimeHelpers.update(composer2, policy, ComposeStates.SET_MEASURE_POLICY)
          RuntimeHelpers.update(composer2, locals, ComposeStates.SET_RESOLVED_LOCALS)
          val setKeyHash = ComposeStates.SET_COMPOSITE_KEY_HASH
          // The key hash is written only when inserting or when the stored slot differs, so an
          // unchanged hash costs no update.
          if (composer2.inserting || composer2.nextSlot() != hashCode) {
            Helpers.updateCompositeKey(hashCode, composer2, hashCode, setKeyHash)
          }
          RuntimeHelpers.update(composer2, modifier, ComposeStates.SET_MODIFIER)
          this.block.invoke(ColumnReceiver.INSTANCE, composer2, 6)
          // Closes the node opened by startNode above; the two calls must stay paired.
          composer2.endGroup(true)
        } else {
          composer2.skipToGroupEnd()
        }
        return Unit
      }
      1 -> {
        val flags: Int = changed!!
        val shouldRun = (flags and 3) != 2
        val skipBit = flags and 1
        val composer2 = composer as Composer2
        if (composer2.shouldExecute(skipBit, shouldRun)) {
          this.block.invoke(composer2, 0)
        } else {
          composer2.skipToGroupEnd()
        }
        return Unit
      }
      2 -> {
        // Throws NullPointerException on null flags, even though the value itself is not used.
        changed!!
        val updatedFlags = RuntimeHelpers.changedFlags(7)
        ContentBlocks.render(this.block, composer, updatedFlags)
        return Unit
      }
      else -> {
        changed!!
        val updatedFlags = RuntimeHelpers.changedFlags(7)
        ContentSlots.render(this.block, composer, updatedFlags)
        return Unit
      }
    }
  }
}
