/*
 * Immutable value holding an author id and a publisher flag; equals, hashCode and toString all use
 * both fields, so two targets match only when id and flag both match.
 */
package app.download2;

public final class AuthorTarget {
   public final long authorId;
   public final boolean isPublisher;

   public AuthorTarget(long authorId, boolean isPublisher) {
      this.authorId = authorId;
      this.isPublisher = isPublisher;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof AuthorTarget)) {
         return false;
      } else {
         AuthorTarget target = (AuthorTarget)other;
         if (this.authorId != target.authorId) {
            return false;
         } else {
            return this.isPublisher == target.isPublisher;
         }
      }
   }

   @Override
   public int hashCode() {
      // The hash is 31 times the id's hash plus the flag's hash. For example, authorId 5 with
      // isPublisher true gives 5 * 31 + 1231 = 1386.
      int result = Long.hashCode(this.authorId);
      return result * 31 + Boolean.hashCode(this.isPublisher);
   }

   @Override
   public String toString() {
      return "Target(authorId=" + this.authorId + ", isPublisher=" + this.isPublisher + ")";
   }
}
