/*
 * Runs 300 rounds on one pgpool connection with autocommit off. Each round starts 50 threads that
 * meet at a barrier and then take a shared lock in turn. The middle thread inserts a random id
 * into write_table and sets writePerformed. Every other thread selects that id, and once the flag
 * is set it must get a row back or the JVM exits. After all threads join, the round commits and
 * clears the flag.
 */
package com.mellevan.tests;

import com.mellevan.domain.AuthData;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Issue271 extends PgpoolTestSupport {
  private static final int TEST_THREADS_NUM = 50;

  /**
   * Shared by every thread of a round; volatile so readers see the writer's update, and reset
   * after each commit so the next round starts unchecked.
   */
  volatile boolean writePerformed = false;

  @Override public void runTest(AuthData authData) throws Exception {
    String url = String.format("jdbc:postgresql://%s:%d/%s?loglevel=2",
        authData.getPgpoolHostname(), authData.getPgpoolPort(), authData.getDatabaseName());

    try (Connection conn = DriverManager.getConnection(url, authData.getDatabaseLogin(),
        authData.getDatabasePasswd())) {
      conn.setAutoCommit(false);
      Random random = new Random(System.currentTimeMillis());

      for(int j = 0; j < 300; j++) {

        // The barrier releases only when all 50 threads have called await, so no statement runs
        // before every thread has started.
        CyclicBarrier cb = new CyclicBarrier(TEST_THREADS_NUM);
        // The lock lets only one thread at a time use the two statements, which all threads share
        // on the single connection.
        Lock lock = new ReentrantLock();

        int valueTest = random.nextInt();

        try (PreparedStatement stmtSelect = conn.prepareStatement("select * from write_table where id = ?");
            PreparedStatement stmtWrite = conn.prepareStatement("insert into write_table(id) values(?)")) {
          List<Thread> thrs = new ArrayList<>();

          // One thread in the middle writes, all others read
          for (int i = 0; i < TEST_THREADS_NUM; i++) {
            // With 50 threads, only index 25 is the writer.
            boolean isRead = (i != TEST_THREADS_NUM / 2);
            thrs.add(new TestReader(valueTest, cb, isRead, isRead? stmtSelect : stmtWrite, lock));
          }

          for (Thread thr : thrs) {
            thr.start();
          }

          Thread.sleep(200);

          for (Thread thr: thrs) {
            thr.join();
          }
        } catch (Exception ex) {
          ex.printStackTrace();
          throw ex;
        }

        conn.commit();
        writePerformed = false;
        System.out.println("Start new iteration");
      }
    }
  }

  class TestReader extends Thread {
    private final CyclicBarrier cb;
    private final PreparedStatement stmt;
    private final Lock lock;
    private final boolean isRead;
    private final int valueTest;

    TestReader(int valueTest, CyclicBarrier cb, boolean readThread, PreparedStatement stmt, Lock lock) {
      this.valueTest = valueTest;
      this.cb = cb;
      this.isRead = readThread;
      this.stmt = stmt;
      this.lock = lock;
    }

    /**
     * A failure inside run cannot reach runTest, so it ends the whole process with status 1
     * instead.
     */
    private void exitFromFailedTest(Throwable ex) {
      ex.printStackTrace();
      System.exit(1);
    }

    /**
     * Threads acquire the lock in no fixed order after the barrier, so readers that get it before
     * the writer only print a skip message.
     */
    @Override public void run() {
      try {
        cb.await();
        lock.lock();

        stmt.setInt(1, valueTest);
        if (isRead) {
          try (ResultSet rs = stmt.executeQuery()) {
            // Only reads after the insert can expect the row, since the insert and selects share
            // one connection and its open transaction.
            if (writePerformed) {
              if (!rs.next()) {
                throw new RuntimeException(
                    "The request was balanced. The value was inserted but the the following select returned nothing");
              }
              int val = rs.getInt(1);
              System.out.println("recevied value:" + val);
            } else {
              System.out.println("Skip the verification");
            }
          }
        } else {
          stmt.execute();
          System.out.println("WRITE DOWN");
          writePerformed = true;
        }
      } catch (Exception ex) {
        exitFromFailedTest(ex);
      } finally {
        lock.unlock();
      }
    }
  }
}
